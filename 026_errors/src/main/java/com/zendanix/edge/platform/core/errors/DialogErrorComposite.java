/*
 * Error panel for dialogs. Showing sizes the panel to the dialog composite's current width, and
 * both showing and hiding relay out the parent and pack the shell so the window fits the panel.
 */
package com.zendanix.edge.platform.core.errors;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DialogErrorComposite extends ErrorComposite {

    private Composite dialog;

    public DialogErrorComposite(Composite parent) {
        super(parent);
        GridLayout layout = (GridLayout) getLayout();
        layout.marginRight = 5;
        layout.marginLeft = 5;
    }

    public void showErrors() {
        prepareErrorMessage();
        GridData data = (GridData) getLayoutData();
        // setDialog must be called before showErrors; the GridData cast is safe because the base
        // constructor sets a GridData.
        data.widthHint = dialog.getSize().x;
        getParent().layout(true, true);
        getShell().redraw();
        getShell().pack();
    }

    public void hideErrors() {
        clearErrors();
        getParent().layout(true, true);
        getShell().redraw();
        getShell().pack();
    }

    public void setDialog(Composite dialog) {
        this.dialog = dialog;
    }

}
