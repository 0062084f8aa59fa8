/*
 * Tray dialog that asks a yes/no question: the title goes on the shell, and the question icon and
 * message sit side by side in a two-column grid. Yes is wired to OK_ID and No to CANCEL_ID, so
 * open returns the JFace OK or CANCEL code. The two button ids follow the base class's
 * createContents, which tags them with "okButton" and "cancelButton".
 */
package com.zendanix.edge.platform.core.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirmation Dialog
 */
public class ConfirmDialog extends MySabreTrayDialog {
	private String title;
	private String message;

	public ConfirmDialog(Shell parentShell, String title, String message) {
		super(parentShell);
		this.title = title;
		this.message = message;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		// Tags the shell with an "id" data key, the same way the base class tags its buttons.
		shell.setData("id", "dialog_title");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Two columns hold the icon in the first cell and the message in the second, on one row.
		GridLayout mainGrid = new GridLayout(2, false);
		mainGrid.marginWidth = 15;
		mainGrid.marginHeight = 10;
		mainGrid.horizontalSpacing = 15;
		mainGrid.verticalSpacing = 10;

		// The base dialog area already holds the optional branding separator, so the grid
		// container is added below it.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(mainGrid);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Label imageLabel = new Label(container, SWT.NONE);
		imageLabel.setImage(Display.getCurrent().getSystemImage(SWT.ICON_QUESTION));
		imageLabel.setLayoutData(gd);

		Label firstLineLabel = new Label(container, SWT.NONE);
		firstLineLabel.setText(message);

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, true);
	}

	/**
	 * Left empty because the base version would rename the buttons to the OK and Cancel message
	 * texts and overwrite the Yes and No labels.
	 */
	@Override
	public void updateButtons() {
	}
}
