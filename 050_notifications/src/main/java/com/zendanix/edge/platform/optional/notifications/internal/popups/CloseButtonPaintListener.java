/*
 * Paints a close-button control: on each paint event it fills the area being repainted with a
 * fixed background color, then draws the close image over it at the control's top-left corner.
 */
package com.zendanix.edge.platform.optional.notifications.internal.popups;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class CloseButtonPaintListener implements PaintListener {
    
    private Color backgroundColor;
    private Image closeImage;

    /**
     * Constructor
     * 
     * @param backgroundColor
     * @param closeImage
     */
    public CloseButtonPaintListener(Color backgroundColor, final Image closeImage) {
        this.backgroundColor = backgroundColor;
        this.closeImage = closeImage;
    }

    @Override
    public void paintControl(PaintEvent e) {
        e.gc.setBackground(backgroundColor);
        // Only the rectangle carried by the event is cleared, not the whole control.
        e.gc.fillRectangle(e.x, e.y, e.width, e.height);
        e.gc.drawImage(closeImage, 0, 0);
    }
}
