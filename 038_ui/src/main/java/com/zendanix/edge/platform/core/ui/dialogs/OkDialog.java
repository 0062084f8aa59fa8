/*
 * Message dialog with a single default OK button, which is tagged with "id" data "okButton" for
 * lookup.
 */
package com.zendanix.edge.platform.core.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class OkDialog extends AbstractMessageDialog {


	public OkDialog(Shell parentShell, String title, String message) {
		super(parentShell, title, message);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		 Button button = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		 button.setData("id", "okButton");
	}
}
