package com.zendanix.edge.bootcheck;

import static com.zendanix.edge.bootcheck.LauncherCheckStartup.find;

import com.zendanix.edge.platform.core.sso.Activator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * With {@code -Dbootcheck.dialogs=<agent id>/<password>/<PCC>} drives the program's first dialogs as a user would,
 * from the start of the boot-check bundle on: signs in through the SWT sign-in dialog, and in the first-run connection
 * wizard prints what is preselected, presses Finish with no LNIATA, then with C0FFEE; once the sign-in dialog is closed,
 * prints how many observers it left on the shared profiles. One {@code bootcheck: dialog ...} line per finding.
 */
public class DialogCheck implements BundleActivator {

	private static final int POLL_MS = 200;

	/** The dialogs seen, with the number of times this check pressed their button. */
	private final Map<Shell, Integer> pressed = new HashMap<>();
	private String[] user;

	@Override
	public void start(BundleContext context) {
		String dialogs = System.getProperty("bootcheck.dialogs");
		if (dialogs == null) {
			return;
		}
		user = dialogs.split("/");
		Thread thread = new Thread(this::waitForTheDisplay, "bootcheck dialogs");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void stop(BundleContext context) {
		// the polling ends with the display
	}

	/** The program creates its display on the main thread when its application starts. */
	private void waitForTheDisplay() {
		Thread main = Thread.getAllStackTraces().keySet().stream().filter(t -> "main".equals(t.getName())).findFirst()
				.orElseThrow();
		Display display;
		while ((display = Display.findDisplay(main)) == null) {
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
		Display found = display;
		display.asyncExec(() -> poll(found));
	}

	private void poll(Display display) {
		for (Shell shell : display.getShells()) {
			if (shell.isVisible()) {
				List<Button> buttons = find(shell, Button.class);
				if ("Sign In".equals(shell.getText()) && !pressed.containsKey(shell)) {
					List<Text> fields = find(shell, Text.class).stream().filter(Text::isVisible).toList();
					for (int i = 0; i < user.length; i++) {
						fields.get(i).setText(user[i]);
					}
					// the dialog's own listeners on its fields run first
					fields.get(0).addListener(SWT.Dispose, e -> System.out.println("bootcheck: dialog closed, observers "
							+ "left on the shared profiles: "
							+ ((Observable) Activator.getDefault().getProfileContextContainer()).countObservers()));
					System.out.println("bootcheck: dialog sign in as " + user[0]);
					press(shell, buttons, "Sign In");
				} else if (button(buttons, "Fixed TA") != null) {
					connectionWizard(shell, buttons);
				}
			}
		}
		if (!display.isDisposed()) {
			display.timerExec(POLL_MS, () -> poll(display));
		}
	}

	/** Prints the preselected choices and presses Finish with no LNIATA; once refused, types C0FFEE and finishes. */
	private void connectionWizard(Shell shell, List<Button> buttons) {
		Text lniata = find(shell, Text.class).get(0);
		if (!pressed.containsKey(shell)) {
			System.out.println("bootcheck: dialog connection wizard: Fixed TA " + button(buttons, "Fixed TA").getSelection()
					+ ", SSL-VPN " + button(buttons, "SSL-VPN").getSelection() + ", LNIATA '" + lniata.getText() + "'");
			press(shell, buttons, "Finish");
		} else if (pressed.get(shell) == 1) {
			System.out.println("bootcheck: dialog connection wizard refused: " + BrowserCheckStartup.texts(shell));
			lniata.setText("C0FFEE");
			press(shell, buttons, "Finish");
		}
	}

	private void press(Shell shell, List<Button> buttons, String label) {
		pressed.merge(shell, 1, Integer::sum);
		button(buttons, label).notifyListeners(SWT.Selection, new Event());
	}

	private static Button button(List<Button> buttons, String label) {
		return buttons.stream().filter(b -> label.equals(b.getText().replace("&", ""))).findFirst().orElse(null);
	}
}
