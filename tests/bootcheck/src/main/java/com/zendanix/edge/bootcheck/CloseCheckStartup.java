/*
 * Closes the workbench from the UI thread once the program is fully up. closeOnceTheWindowIsOpen
 * reschedules itself by timer until the window shows and the editor bundle is active. It then
 * yields one more asyncExec turn, arms a timer for answerCloseDialog and calls the blocking
 * workbench close. The static editorLauncherRan flag is shared by every caller in the process, so
 * the extra turn is taken only once per run.
 */
package com.zendanix.edge.bootcheck;

import com.zendanix.edge.app.internal.ui.dialogs.CloseDialog;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Active only with {@code -Dbootcheck.close=true}: once the program's workbench window is open, asks the workbench
 * to close as the window's close button does, and answers the program's own close dialog with its default (OK)
 * button. Prints one line when the window is open and one when the close dialog was seen.
 */
public class CloseCheckStartup implements IStartup {

	private static final int POLL_MS = 200;
	/** Started by its own startup extension; its start queues the editor launcher on the UI thread. */
	private static final String EDITOR_BUNDLE = "com.zendanix.edge.platform.core.editor"; //$NON-NLS-1$

	/**
	 * Set on the first call that finds the window ready; every later call, from any check bundle,
	 * skips the extra turn.
	 */
	private static boolean editorLauncherRan;

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("bootcheck.close")) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> closeOnceTheWindowIsOpen(workbench));
	}

	/** Also used by other check bundles to close the workbench once their checks are done (UI thread). */
	public static void closeOnceTheWindowIsOpen(IWorkbench workbench) {
		Display display = workbench.getDisplay();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null || !window.getShell().isVisible()
				|| Platform.getBundle(EDITOR_BUNDLE).getState() != Bundle.ACTIVE) {
			// Not ready yet: it tries again in POLL_MS, with no limit on how long it waits.
			display.timerExec(POLL_MS, () -> closeOnceTheWindowIsOpen(workbench));
			return;
		}
		if (!editorLauncherRan) {
			// the editor launcher queued by the editor bundle's start runs before this, as a program's user would wait
			editorLauncherRan = true;
			// Re-queueing puts this call behind runnables already queued, such as the editor
			// launcher, before the close starts.
			display.asyncExec(() -> closeOnceTheWindowIsOpen(workbench));
			return;
		}
		System.out.println("bootcheck: workbench window open: " + window.getShell().getText());
		// The timer must be armed before close, since close returns only after the dialog was
		// answered.
		display.timerExec(POLL_MS, () -> answerCloseDialog(display));
		// returns once the close dialog was answered and the workbench has closed
		System.out.println("bootcheck: workbench closed: " + workbench.close());
	}

	private static void answerCloseDialog(Display display) {
		for (Shell shell : display.getShells()) {
			// The close dialog is recognised by the object set as its shell's data, and only once
			// it is visible.
			if (shell.getData() instanceof CloseDialog && shell.isVisible()) {
				Button ok = shell.getDefaultButton();
				System.out.println("bootcheck: close dialog seen: " + shell.getText() + ", pressing " + ok.getText());
				// A Selection event on the default button acts as a click on it, and that is what
				// lets close go on.
				ok.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// No such dialog yet: it looks again in POLL_MS, with no limit.
		display.timerExec(POLL_MS, () -> answerCloseDialog(display));
	}
}
