package com.zendanix.edge.platform.core.common.errors;

import com.zendanix.edge.platform.core.common.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helper for showing error dialogs. Every call needs a non-null message.
 */
public class ErrorHandler {

	private ErrorHandler() {
		// Utility class
	}

	/**
	 * This method opens an error dialog with the message passed as parameter.
	 * If the title was passed, the error dialog is opened with the application
	 * name followed by this title.
	 * When called outside the UI thread, the dialog is opened asynchronously on it.
	 * 
	 * @param id the error id
	 * @param pluginId the plugin id
	 * @param title The dialog box title
	 * @param message The message containing details, cause and suggested solution for the issue.
	 */
	public static void showErrorDialog(final String id, final String pluginId, String title, final ErrorMessage message) {
		// Example: details "Disk full" and solution "Free space" give "Disk full", a newline, the
		// solution header, a blank line, then "Free space".
		String details = "";
		if (message.getDetails() != null) {
			details += message.getDetails();
		}
		if (message.getSolution() != null && !message.getSolution().equals("")) {
			details += "\n" + Messages.error_solution + "\n\n" + message.getSolution();
		}

		String dialogTitle = Messages.app_name;
		// A null or empty title leaves the bare application name.
		if (title != null && !title.equals("")) {
			dialogTitle += " - " + title;
		}
		final IStatus status = new Status(IStatus.ERROR, pluginId, message.getMessage());
		
		// Final copies so the anonymous Runnable can capture them.
		final String finalDialogTitle = dialogTitle;
		final String detailsFinal = details;
		// Off the UI thread, the dialog is queued and this method returns before it appears.
		if (Display.getDefault().getThread() != Thread.currentThread()) {
			Display.getDefault().asyncExec(
					new Runnable() {
						public void run() {
							Shell parent = Display.getCurrent().getActiveShell();
							ErrorDialog.openError(parent, finalDialogTitle, detailsFinal, status);
						}
					}
			);
		} else {
			Shell parent = Display.getCurrent().getActiveShell();
			ErrorDialog.openError(parent, dialogTitle, details, status);
		}
	}

}
