/*
 * On the UI thread, shows a one-button session-expired message and, once it is dismissed, closes
 * the workbench after marking the shutdown as forced.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.internal.Messages;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;

public class DisplayByeByeDialogTask implements Runnable {

	@Override
	public void run() {
		new UiThreadInvoker<Void>() {
			@Override
			protected Void invoke() {
				openDialog();
				closeApp();
				return null;
			}
		}.asyncExec();
	}
	
	private MessageDialog getDialog() {
		return new MessageDialog(getShell(),
				Messages.dialog_session_expired_title,
				null,
				Messages.dialog_session_expired_message,
				MessageDialog.INFORMATION,
				new String[]{Messages.dialog_session_expired_button},
				0);
	}
	
	private Shell getShell() {
		// Prefers the active shell, then the first open shell. With no shell at all it logs the
		// problem, starts the shutdown and returns null as the dialog's parent.
		Display currentDisplay = Display.getCurrent();
		Shell activeShell = currentDisplay.getActiveShell();
		if (activeShell == null) {
			Shell[] shells = currentDisplay.getShells();
			if (shells.length > 0) {
				return shells[0];
			}
			else {
				Activator.getDefault().getLoggerService().severe("Cannot find any shell!");
				closeApp();
				return null;
			}
		}
		return activeShell;
	}
	
	private int openDialog() {
		return getDialog().open();
	}
	
	private boolean closeApp() {
		// The forcedShutdown runtime property is set before close() so it is already in place
		// while the workbench shuts down.
		Activator.getDefault().getConfigService().setRuntimeProperty("forcedShutdown", "true");
		return Workbench.getInstance().close();
	}
}
