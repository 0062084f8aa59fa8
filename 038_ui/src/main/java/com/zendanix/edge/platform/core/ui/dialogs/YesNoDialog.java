/*
 * Message dialog whose Yes button uses OK_ID and whose No button uses CANCEL_ID, so open returns
 * the standard JFace OK or CANCEL code.
 */
package com.zendanix.edge.platform.core.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class YesNoDialog extends AbstractMessageDialog {
	

	public YesNoDialog(Shell parentShell, String title, String message) {
		super(parentShell, title, message);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, true);
	}
}
