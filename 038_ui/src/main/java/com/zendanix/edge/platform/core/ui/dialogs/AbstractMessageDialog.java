/*
 * Builds a message dialog on the tray dialog base class. configureShell puts the optional title on
 * the shell and tags the shell with an id. createDialogArea adds a wrapping message label inside
 * the area the base class returns. updateButtons does nothing, so subclasses alone decide the
 * buttons, and a null message leaves the area empty for them to fill.
 */
package com.zendanix.edge.platform.core.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the simple message dialogs: the title on the shell, the message in the dialog area.
 * Subclasses choose the buttons in createButtonsForButtonBar.
 */
public abstract class AbstractMessageDialog extends MySabreTrayDialog {
	private String title;
	private String message;

	/**
	 * @param parentShell the parent shell
	 * @param title the shell text
	 * @param message the message; null for no message label (subclasses then fill the area)
	 */
	public AbstractMessageDialog(Shell parentShell, String title, String message) {
		super(parentShell);
		this.title = title;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title skips setText, so the shell keeps whatever text the base class configured.
		if (title != null) {
			shell.setText(title);
		}
		// Tagged like the shell of ConfirmDialog.
		shell.setData("id", "dialog_title");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base area carries the optional branding separator, so the message goes inside it.
		Composite area = (Composite) super.createDialogArea(parent);
		if (message != null) {
			// The message gets its own composite, so the 15 by 10 pixel margins apply to the
			// message only and not to the base area.
			Composite container = new Composite(area, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 15;
			layout.marginHeight = 10;
			container.setLayout(layout);
			// SWT.WRAP together with horizontal fill lets a long message break into lines when the
			// label gets less than its full preferred width.
			Label messageLabel = new Label(container, SWT.WRAP);
			messageLabel.setText(message);
			messageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return area;
	}

	/**
	 * Empty, as in ConfirmDialog: the buttons keep the labels their subclass gives them, and a
	 * dialog without an OK or Cancel button does not fail here.
	 */
	@Override
	public void updateButtons() {
	}
}
