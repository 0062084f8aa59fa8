/*
 * Paints a group header on a canvas. It draws the text in the bold dialog font, indented from the
 * left and centred vertically, then a two-pixel etched line of shadow and highlight colours along
 * the bottom. computeSize measures the same text with a temporary GC, so the preferred size
 * follows the text.
 */
package com.zendanix.edge.platform.core.ui.widgets.items;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Title row of a side bar group: its text in the bold dialog font, vertically centred, over an
 * etched line at the bottom edge like {@link CToolsSeparator}.
 */
public class CToolsHeader extends Canvas {

    private static final int MARGIN_LEFT = 8;

    /**
     * Never null, because setText maps null to an empty string, so textExtent and drawText always
     * get a string.
     */
    private String text = ""; //$NON-NLS-1$

    public CToolsHeader(Composite parent, int style) {
        super(parent, style);
        setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
        addPaintListener(this::paint);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text; //$NON-NLS-1$
        // redraw only repaints, yet the preferred size changes too, so the parent must lay out
        // again for a longer text to fit.
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // This GC is only for measuring and is disposed right away, since a GC holds a system
        // resource.
        GC gc = new GC(this);
        Point extent = gc.textExtent(text);
        gc.dispose();
        // For example, a text of 60 by 15 pixels gives a preferred size of 60 + 2 * 8 = 76 by 15 +
        // 8 = 23.
        return new Point(wHint == SWT.DEFAULT ? extent.x + MARGIN_LEFT * 2 : wHint,
                hHint == SWT.DEFAULT ? extent.y + 8 : hHint);
    }

    private void paint(PaintEvent e) {
        Rectangle rect = getClientArea();
        GC gc = e.gc;
        gc.setFont(getFont());
        gc.setForeground(getForeground());
        Point extent = gc.textExtent(text);
        // A 23 pixel area and a 15 pixel text put the text top at (23 - 15) / 2 = 4.
        gc.drawText(text, rect.x + MARGIN_LEFT, rect.y + (rect.height - extent.y) / 2, true);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        // The shadow colour goes on the second-last row and the highlight on the last, which gives
        // the etched look.
        gc.drawLine(rect.x, rect.y + rect.height - 2, rect.x + rect.width, rect.y + rect.height - 2);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        gc.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width, rect.y + rect.height - 1);
    }
}
