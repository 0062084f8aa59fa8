/*
 * Its paint handler only delegates to PushButtonItem's, so it draws nothing beyond what that class
 * draws.
 */
package com.zendanix.edge.platform.core.ui.widgets.toolbar;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Composite;

public class MultipleButtonsItem extends PushButtonItem {


    public MultipleButtonsItem(Composite parent, int style) {
        super(parent, style);
    }
    
    
    @Override
    public void paintControl(PaintEvent e) {
        super.paintControl(e);
    }

}
