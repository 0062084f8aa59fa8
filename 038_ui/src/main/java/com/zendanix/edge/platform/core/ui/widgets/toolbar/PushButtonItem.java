/*
 * A composite that registers itself as its own paint listener, so each paint event reaches
 * paintControl, which draws nothing here and is meant for subclasses to override.
 */
package com.zendanix.edge.platform.core.ui.widgets.toolbar;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;

public class PushButtonItem extends Composite implements PaintListener {


    public PushButtonItem(Composite parent, int style) {
        super(parent, style);
        addPaintListener(this);
    }
    
    
    @Override
    public void paintControl(PaintEvent e) {
    }

}
