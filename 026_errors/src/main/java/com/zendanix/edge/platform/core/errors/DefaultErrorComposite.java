/*
 * Error panel that fills or clears its message in place and relays out the parent tree without
 * resizing the shell.
 */
package com.zendanix.edge.platform.core.errors;

import org.eclipse.swt.widgets.Composite;

public class DefaultErrorComposite extends ErrorComposite {

    public DefaultErrorComposite(Composite parent) {
        super(parent);
    }

    @Override
    public void showErrors() {
        prepareErrorMessage();
        getParent().layout(true, true);
    }

    @Override
    public void hideErrors() {
        clearErrors();
        getParent().layout(true, true);
    }

}
