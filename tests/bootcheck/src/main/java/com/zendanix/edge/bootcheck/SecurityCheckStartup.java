/*
 * Once the workbench has started, and only when bootcheck.verify is true, schedules the program's
 * security job with no delay, then polls on the UI thread every POLL_MS milliseconds. A visible
 * ShutdownDialog shell is reported, with the label text found by the recursive text search, and
 * dismissed through its default button. A job that finished with an OK result instead hands over
 * to CloseCheckStartup.closeOnceTheWindowIsOpen. Each poll that finds neither queues the next one
 * with timerExec.
 */
package com.zendanix.edge.bootcheck;

import com.zendanix.edge.prov2.client.security.SecurityStartup;
import com.zendanix.edge.prov2.client.security.ui.dialogs.ShutdownDialog;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Active only with {@code -Dbootcheck.verify=true}: once the workbench has started, has the program's own
 * SecurityStartup run its bundle signature verification now instead of two minutes later. When the verification
 * passes, closes the workbench as CloseCheckStartup does; when the program shows its security dialog instead,
 * prints the dialog's title and text and presses its OK button.
 */
public class SecurityCheckStartup implements IStartup {

	private static final int POLL_MS = 200;

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("bootcheck.verify")) {
			return;
		}
		Job job = new SecurityStartup().scheduleSecurityJob(0);
		IWorkbench workbench = PlatformUI.getWorkbench();
		// SWT shells may only be read on the display's thread, so the first poll is queued there.
		workbench.getDisplay().asyncExec(() -> watch(workbench, job));
	}

	private static void watch(IWorkbench workbench, Job job) {
		Display display = workbench.getDisplay();
		for (Shell shell : display.getShells()) {
			if (shell.getData() instanceof ShutdownDialog && shell.isVisible()) {
				System.out.println("bootcheck: security dialog: " + shell.getText() + ": " + text(shell));
				shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// getResult is null until the job has run; a finished job whose result is not OK matches
		// neither case, so polling continues.
		if (job.getState() == Job.NONE && job.getResult() != null && job.getResult().isOK()) {
			System.out.println("bootcheck: verification passed");
			CloseCheckStartup.closeOnceTheWindowIsOpen(workbench);
			return;
		}
		display.timerExec(POLL_MS, () -> watch(workbench, job));
	}

	/** The text of the dialog's label that lists the changed bundles. */
	private static String text(Composite composite) {
		// Depth-first through nested composites; null when no label carries the id, which the
		// caller then prints.
		for (Control control : composite.getChildren()) {
			if (control instanceof Label && "security_shutdown_text_label".equals(control.getData("id"))) {
				return ((Label) control).getText();
			}
			if (control instanceof Composite && !(control instanceof Button)) {
				String text = text((Composite) control);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
