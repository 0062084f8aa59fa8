/*
 * Builds a question dialog, parented to the default display's active shell, asking whether to
 * leave the site.
 */
package com.zendanix.edge.platform.optional.webkit.factories.internal;

import com.zendanix.edge.platform.optional.webkit.internal.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class LeaveSiteDialogFactory {

	public MessageDialog create() {
		// The labels put the leave button first and cancel second; default index 0 makes leave the
		// default button.
		return new MessageDialog(
				Display.getDefault().getActiveShell(),
				Messages.leave_site_question,
				null,
				Messages.leave_site_message,
				MessageDialog.QUESTION,
				new String[] { Messages.leave_site_leave_button, IDialogConstants.CANCEL_LABEL },
				0);
	}
}
