package com.zendanix.edge.bootcheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.zendanix.edge.platform.optional.browsers.SrwApi;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Active only with {@code -Dbootcheck.browser=<page URL>}: once the program's workbench window is open, opens the
 * example red app's web app from the Tools menu as a user would, waits for its page (that URL), prints what the
 * page's scripts got back from the program, drives the navigation and clipboard commands, opens a second page by
 * the open-browser command, lists and chooses the Window menu's editors, opens the second page in the browser view,
 * then closes the workbench as CloseCheckStartup does. One {@code bootcheck: browser ...} line per finding.
 */
public class BrowserCheckStartup implements IStartup {

	private static final int POLL_MS = 200;
	private static final int TIMEOUT_MS = 60000;
	private static final String PREFIX = "com.zendanix.edge.platform.optional.browser."; //$NON-NLS-1$

	private final List<BooleanSupplier> steps = new ArrayList<>();
	private IWorkbench workbench;
	private long stepStart;

	@Override
	public void earlyStartup() {
		String page = System.getProperty("bootcheck.browser"); //$NON-NLS-1$
		if (page == null) {
			return;
		}
		workbench = PlatformUI.getWorkbench();
		String second = page.replace("index.html", "page2.html"); //$NON-NLS-1$ //$NON-NLS-2$
		String name = "Example Web App"; //$NON-NLS-1$

		steps.add(() -> window() != null && window().getShell().isVisible());
		List<String> srwApi = new java.util.concurrent.CopyOnWriteArrayList<>();
		steps.add(() -> {
			new Thread(() -> callSrwApi(srwApi)).start();
			return true;
		});
		steps.add(() -> srwApi.size() == 4 && srwApi.stream().allMatch(line -> print("srwapi", line))); //$NON-NLS-1$
		steps.add(() -> print("window menu before", menu("Window").toString())); //$NON-NLS-1$ //$NON-NLS-2$
		steps.add(() -> print("tools menu", menu("Tools").toString())); //$NON-NLS-1$ //$NON-NLS-2$
		steps.add(() -> choose("Tools", name)); //$NON-NLS-1$
		steps.add(() -> "done".equals(evaluate("loaded"))); //$NON-NLS-1$ //$NON-NLS-2$
		steps.add(() -> print("page", browser().getUrl() + " " + evaluateScript("return document.title;"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String id : new String[] { "callOSGIService", "refused", "sso", "showInEmu", "unlock", "greet" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			steps.add(() -> evaluate(id) != null && print(id, evaluate(id)));
		}
		steps.add(() -> evaluateScript("document.getElementById('next').click(); return true;") != null); //$NON-NLS-1$
		steps.add(() -> atUrl("link", second)); //$NON-NLS-1$
		steps.add(() -> run(PREFIX + "back", Map.of())); //$NON-NLS-1$
		steps.add(() -> atUrl("back", page)); //$NON-NLS-1$
		steps.add(() -> run(PREFIX + "forward", Map.of())); //$NON-NLS-1$
		steps.add(() -> atUrl("forward", second)); //$NON-NLS-1$
		steps.add(() -> run(PREFIX + "home", Map.of())); //$NON-NLS-1$
		steps.add(() -> atUrl("home", page)); //$NON-NLS-1$
		steps.add(() -> "done".equals(evaluate("loaded")) && run(PREFIX + "refresh", Map.of())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		steps.add(() -> "done".equals(evaluate("loaded")) && print("refresh", browser().getUrl())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		steps.add(() -> run(PREFIX + "stop", Map.of()) && print("stop", browser().getUrl())); //$NON-NLS-1$ //$NON-NLS-2$
		steps.add(() -> run("org.eclipse.ui.edit.selectAll", Map.of()) && run("org.eclipse.ui.edit.copy", Map.of())); //$NON-NLS-1$ //$NON-NLS-2$
		steps.add(() -> clipboard().contains("Open editors") && print("copy", "page text on the clipboard")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		steps.add(() -> {
			setClipboard("pasted by the check"); //$NON-NLS-1$
			evaluateScript("document.getElementById('field').focus(); return true;"); //$NON-NLS-1$
			return run("org.eclipse.ui.edit.paste", Map.of()); //$NON-NLS-1$
		});
		steps.add(() -> "pasted by the check".equals(evaluateScript("return document.getElementById('field').value;")) //$NON-NLS-1$ //$NON-NLS-2$
				&& print("paste", "clipboard text in the page's field")); //$NON-NLS-1$ //$NON-NLS-2$
		steps.add(() -> run(PREFIX + "focusOrOpenBrowserEditor", Map.of("name", "Second Page", "url", second))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		steps.add(() -> "Second Page".equals(activeTitle()) && print("window menu", menu("Window").toString())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		steps.add(() -> choose("Window", name)); //$NON-NLS-1$
		steps.add(() -> name.equals(activeTitle()) && print("window menu chose", activeTitle())); //$NON-NLS-1$
		steps.add(() -> run(PREFIX + "openBrowserView", Map.of("viewId", PREFIX + "views.BrowserView", "url", second))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		steps.add(() -> {
			Browser view = browser(window().getActivePage().findView(PREFIX + "views.BrowserView")); //$NON-NLS-1$
			return view != null && second.equals(view.getUrl()) && view.evaluate("return document.readyState;") //$NON-NLS-1$
					.equals("complete") && print("view", second); //$NON-NLS-1$ //$NON-NLS-2$
		});
		// the page's title event reaches the browser's listeners shortly after the page is complete
		steps.add(() -> System.currentTimeMillis() - stepStart > 1000);
		// a first navigation to a host outside the privacy-policy white list (nothing listens there)
		String outside = page.replaceFirst("//127.0.0.1:", "//127.0.0.2:"); //$NON-NLS-1$ //$NON-NLS-2$
		steps.add(() -> run(PREFIX + "focusOrOpenBrowserEditor", Map.of("name", "Outside", "url", outside))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		steps.add(() -> {
			for (org.eclipse.swt.widgets.Shell shell : window().getShell().getShells()) {
				if (shell.isVisible() && texts(shell).contains("127.0.0.2")) { //$NON-NLS-1$
					return print("privacy notice", texts(shell)); //$NON-NLS-1$
				}
			}
			return false;
		});
		steps.add(() -> run("com.zendanix.edge.platform.optional.webkit.focusOrOpenWebkitEditor", //$NON-NLS-1$
				Map.of("name", "Web Page", "url", page))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		steps.add(() -> "Web Page".equals(activeTitle()) && System.currentTimeMillis() - stepStart > 3000 //$NON-NLS-1$
				&& print("web editor", String.valueOf(texts((Control) window().getActivePage().getActiveEditor().getSite() //$NON-NLS-1$
						.getService(MPart.class).getWidget()))));
		steps.add(() -> {
			CloseCheckStartup.closeOnceTheWindowIsOpen(workbench);
			return true;
		});
		workbench.getDisplay().asyncExec(this::next);
	}

	/**
	 * Calls the pages' SrwApi (043) as the web editors' bundle (054) and the browser bundle (041) would, off the UI
	 * thread as the browser's script thread does: a host command, a lock, the same lock for the second, its release.
	 */
	private static void callSrwApi(List<String> lines) {
		SrwApi webkit = new SrwApi(Platform.getBundle("com.zendanix.edge.platform.optional.webkit")); //$NON-NLS-1$
		SrwApi browser = new SrwApi(Platform.getBundle("com.zendanix.edge.platform.optional.browser")); //$NON-NLS-1$
		lines.add("host " + webkit.host("*A")); //$NON-NLS-1$ //$NON-NLS-2$
		String lock = webkit.lockWithTimeout(60.0);
		java.util.regex.Matcher lockId = java.util.regex.Pattern.compile("\"lockId\":(\\d+)").matcher(lock); //$NON-NLS-1$
		lines.add("lock " + lock); //$NON-NLS-1$
		lines.add("held lock " + browser.lockWithTimeout(60.0)); //$NON-NLS-1$
		lines.add("unlock " + (lockId.find() ? webkit.unlock(lockId.group(1)) : "no lock id")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void next() {
		if (steps.isEmpty()) {
			return;
		}
		if (stepStart == 0) {
			stepStart = System.currentTimeMillis();
		}
		boolean done;
		try {
			done = steps.get(0).getAsBoolean();
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
			done = false;
		}
		if (done) {
			steps.remove(0);
			stepStart = 0;
		} else if (System.currentTimeMillis() - stepStart > TIMEOUT_MS) {
			System.out.println("bootcheck: browser timed out; closing"); //$NON-NLS-1$
			steps.clear();
			CloseCheckStartup.closeOnceTheWindowIsOpen(workbench);
			return;
		}
		workbench.getDisplay().timerExec(POLL_MS, this::next);
	}

	private IWorkbenchWindow window() {
		return workbench.getActiveWorkbenchWindow();
	}

	private static boolean print(String what, String text) {
		System.out.println("bootcheck: browser " + what + ": " + text); //$NON-NLS-1$ //$NON-NLS-2$
		return true;
	}

	private boolean run(String commandId, Map<String, String> parameters) {
		try {
			Command command = window().getService(ICommandService.class).getCommand(commandId);
			window().getService(IHandlerService.class)
					.executeCommand(ParameterizedCommand.generateCommand(command, parameters), null);
			return true;
		} catch (Exception e) {
			print("command " + commandId + " not run", e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	private String activeTitle() {
		return window().getActivePage().getActiveEditor() == null ? null
				: window().getActivePage().getActiveEditor().getTitle();
	}

	/** The browser of the active part, else of the active editor. */
	private Browser browser() {
		Browser browser = browser(window().getActivePage().getActivePart());
		return browser != null ? browser : browser(window().getActivePage().getActiveEditor());
	}

	private static Browser browser(IWorkbenchPart part) {
		return part == null ? null : find((Control) part.getSite().getService(MPart.class).getWidget());
	}

	private static Browser find(Control control) {
		if (control instanceof Browser) {
			return (Browser) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Browser browser = find(child);
				if (browser != null) {
					return browser;
				}
			}
		}
		return null;
	}

	/** The texts of the labels and styled texts in the control, joined. */
	private static String texts(Control control) {
		if (control instanceof org.eclipse.swt.widgets.Label) {
			return ((org.eclipse.swt.widgets.Label) control).getText();
		}
		if (control instanceof org.eclipse.swt.custom.StyledText) {
			return ((org.eclipse.swt.custom.StyledText) control).getText();
		}
		StringBuilder text = new StringBuilder();
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				String childText = texts(child);
				if (!childText.isEmpty()) {
					text.append(text.length() > 0 ? " | " : "").append(childText); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return text.toString();
	}

	private Object evaluateScript(String script) {
		Browser browser = browser();
		return browser == null ? null : browser.evaluate(script);
	}

	/** The text of the page element with this id, or null. */
	private String evaluate(String id) {
		Object text = evaluateScript("var e = document.getElementById('" + id + "'); return e ? e.textContent : null;"); //$NON-NLS-1$ //$NON-NLS-2$
		return text == null ? null : text.toString();
	}

	private boolean atUrl(String what, String url) {
		return browser() != null && url.equals(browser().getUrl()) && print(what, url);
	}

	private String clipboard() {
		Clipboard clipboard = new Clipboard(workbench.getDisplay());
		try {
			Object text = clipboard.getContents(TextTransfer.getInstance());
			return text == null ? "" : text.toString(); //$NON-NLS-1$
		} finally {
			clipboard.dispose();
		}
	}

	private void setClipboard(String text) {
		Clipboard clipboard = new Clipboard(workbench.getDisplay());
		clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/** The items of a menu of the main menu, as a user opening it sees them. */
	private List<String> menu(String label) {
		List<String> labels = new ArrayList<>();
		for (MenuItem item : menuItems(label)) {
			labels.add(item.getText());
		}
		return labels;
	}

	private MenuItem[] menuItems(String label) {
		for (MenuItem item : window().getShell().getMenuBar().getItems()) {
			if (label.equals(item.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				Menu menu = item.getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				return menu.getItems();
			}
		}
		return new MenuItem[0];
	}

	private boolean choose(String menu, String label) {
		for (MenuItem item : menuItems(menu)) {
			if (label.equals(item.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				item.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		}
		return false;
	}
}
