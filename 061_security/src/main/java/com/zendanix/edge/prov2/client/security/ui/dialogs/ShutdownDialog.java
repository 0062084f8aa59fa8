/*
 * Modal dialog with the security warning title and a single OK button. It moves a prebuilt
 * composite into its dialog area. Any close, whether through OK or otherwise, first runs the
 * supplied ISecurityFailAction and then closes the dialog.
 */
package com.zendanix.edge.prov2.client.security.ui.dialogs;

import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;
import com.zendanix.edge.prov2.client.security.internal.ISecurityFailAction;
import com.zendanix.edge.prov2.client.security.internal.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that informs the user about security failures and runs the
 * security fail action when closed.
 * 
 */
public class ShutdownDialog extends MySabreTrayDialog {

    private final Composite composite;
    private String windowTitle;
    private ISecurityFailAction closeAction;

    public ShutdownDialog(Shell parent, Composite composite, ISecurityFailAction securityFailAction) {

        super(parent);
        this.composite = composite;
        this.closeAction = securityFailAction;

        this.windowTitle = Messages.security_warning_title;
        // Makes open() wait until the dialog is closed, so callers continue only after the fail
        // action has run.
        setBlockOnOpen(true);
        setHelpAvailable(false);

    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite area = (Composite)super.createDialogArea(parent);

        // The composite was created on another shell; reparenting moves it here. In SWT this works
        // only where the platform supports reparenting.
        composite.setParent(area);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    public void updateButtons() {
        this.getButton(IDialogConstants.OK_ID).setText(IDialogConstants.OK_LABEL);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(windowTitle);
    }

    @Override
    protected void okPressed() {
        // OK does nothing beyond close, so the fail action is the only effect.
        close();
    }

    @Override
    public boolean close() {

        // Runs before super.close, so the fail action fires even if closing the dialog itself
        // fails.
        closeAction.execute();
        return super.close();
    }
}
