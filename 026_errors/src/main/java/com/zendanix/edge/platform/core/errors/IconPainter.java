/*
 * Draws a small error icon just to the right of one control, painting on the control's parent. It
 * also asks that parent to redraw whenever the control moves or resizes, so the icon follows the
 * control. ErrorComposite registers one instance on each flagged field's parent and control.
 */
package com.zendanix.edge.platform.core.errors;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class IconPainter implements PaintListener, ControlListener {

    /**
     * The image is loaded once, when the class is first initialised, so the Activator must already
     * be started by then.
     */
    private static final Image errorImg = Activator.getDefault().getBrandingService()
            .getImage("error_small_icon");

    private Control element;

    public IconPainter(Control element) {
        this.element = element;
    }

    public void paintControl(PaintEvent e) {
        GC gc = e.gc;
        Rectangle rect = element.getBounds();
        // This centres the icon vertically: a 24-pixel-high field with a 16-pixel icon gives a dif
        // of 4, and the icon starts one pixel past the field's right edge.
        int dif = (rect.height - errorImg.getBounds().height) / 2;
        gc.drawImage(errorImg, rect.x + rect.width + 1, rect.y + dif);
    }

    public void controlMoved(ControlEvent e) {
        redraw(e.getSource());
    }

    public void controlResized(ControlEvent e) {
        redraw(e.getSource());
    }

    /**
     * Redrawing the parent, not the control, is what clears the icon from its old position and
     * paints it at the new one.
     */
    private void redraw(Object object) {
        if (object instanceof Control) {
            Control control = (Control) object;
            control.getParent().redraw();
        }
    }

}
