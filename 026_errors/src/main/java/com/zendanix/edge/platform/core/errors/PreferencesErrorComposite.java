package com.zendanix.edge.platform.core.errors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public class PreferencesErrorComposite extends ErrorComposite {

    // the scrolled component where the error composite is embedded
    protected ScrolledComposite scrolledComposite;

    public PreferencesErrorComposite(Composite parent) {
        super(parent);
    }

    @Override
    public void showErrors() {
        prepareErrorMessage();
        updateScrolledCompositeLayout();
    }

    @Override
    public void hideErrors() {
        clearErrors();
        updateScrolledCompositeLayout();
    }

    /**
     * Updates the minimum size and layout of the scrolled content, or packs
     * the shell when there is no scrolled composite.
     */
    private void updateScrolledCompositeLayout() {
        // Recomputing the minimum size from the parent lets the scroll range grow or shrink with
        // the panel.
        if (scrolledComposite != null) {
            scrolledComposite.setMinSize(getParent().computeSize(SWT.DEFAULT,
                    SWT.DEFAULT, true));
            // The scrolled content must be a Composite, or this cast throws.
            Composite content = (Composite) scrolledComposite.getContent();
            content.layout(true, true);
            content.redraw();
        } else {
            // Without a scrolled composite, the shell is resized to fit instead.
            getShell().pack();
        }
    }

    /**
     * Optional. If this is never set, show and hide pack the shell.
     */
    public void setScrolledComposite(ScrolledComposite scrolled) {
        this.scrolledComposite = scrolled;
    }

}
