/*
 * Draws a divider line for the status popup: a composite, built entirely in its constructor, whose
 * only child is a one-pixel-high strip filled with the branding color "notification_selected_bg".
 */
package com.zendanix.edge.platform.optional.notifications.internal.menu;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.optional.notifications.internal.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class StatusPopupItemSep extends Composite {

    public StatusPopupItemSep(Composite parent, int style) {
        super(parent, style);

        GridLayout gridLayout = new GridLayout(1, false);
        // The 4-pixel side margins inset the line from the popup edges, and the 2-pixel vertical
        // margins space it from the entries around it.
        gridLayout.marginWidth = 4;
        gridLayout.marginHeight = 2;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);

        createContent();
    }

    private void createContent(){
        IBrandingService branding = Activator.getDefault().getBrandingService();

        Composite sep = new Composite(this, SWT.NONE);
        sep.setBackground(branding.getColor("notification_selected_bg"));

        GridData layoutData = new GridData();
        // Filling and grabbing horizontally stretches the strip to the parent's width, while the
        // height hint keeps it one pixel tall.
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        layoutData.heightHint = 1;
        sep.setLayoutData(layoutData);

        pack();
    }

}
