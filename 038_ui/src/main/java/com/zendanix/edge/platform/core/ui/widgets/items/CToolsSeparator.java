/*
 * Draws a two-pixel horizontal divider that fills its parent's width in a grid layout: a shadow
 * line on the top row and a highlight line directly below, both in system colours.
 */
package com.zendanix.edge.platform.core.ui.widgets.items;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class CToolsSeparator extends Canvas {

    public CToolsSeparator(Composite parent, int style) {
        super(parent, style);
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                drawControl(e);
            }
        });
        // Height hint and minimum of 2 match the two one-pixel lines drawn; width is left to the
        // layout.
        GridData gd = new GridData(SWT.DEFAULT, 2);
        gd.horizontalAlignment = GridData.FILL;
        gd.minimumHeight = 2;
        setLayoutData(gd);
    }
    
    /**
     * Lines span left to left plus width of the client area; with x 0 and width 150 they run from
     * 0 to 150 on rows y and y+1.
     */
    public void drawControl(PaintEvent e) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        Color black = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        Color white = display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
        GC gc = e.gc;
        Rectangle rect = getClientArea();
        gc.setLineWidth(1);
        gc.setLineStyle(SWT.LINE_SOLID);
        int left = rect.x;
        int right = rect.x + rect.width;
        int top = rect.y;
        gc.setForeground(black);
        gc.drawLine(left, top, right, top);
        gc.setForeground(white);
        gc.drawLine(left, top+1, right, top+1);
    }
}
