/*
 * Fills a rectangle one pixel larger on every side than a given control, drawing on the widget
 * this listener is registered with. The control paints over the middle, so only a one-pixel
 * coloured frame stays visible around it.
 */
package com.zendanix.edge.platform.core.errors;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class BorderPainter implements PaintListener {

    private Color color;
    private Control element;

    public BorderPainter(Color color, Control element) {
        this.color = color;
        this.element = element;
    }

    public void paintControl(PaintEvent e) {
        GC gc = e.gc;
        gc.setBackground(color);
        gc.setForeground(color);

        Rectangle rect = element.getBounds();
        // Bounds are relative to the control's parent, so the listener must sit on that parent:
        // bounds (10, 20, 50, 30) give an outline of (9, 19, 52, 32).
        Rectangle outline = new Rectangle(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);

        gc.fillRectangle(outline);
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
