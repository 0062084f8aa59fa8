package com.zendanix.edge.platform.core.ui.widgets.helpers;

import org.eclipse.swt.widgets.Widget;

/**
 * Helper for size's parameters calculations
 * 
 */

public class LayoutHelper {

    private static final int STANDARD_DPI = 96;

    /**
     * Stateless, so one shared instance serves all callers.
     */
    private static final LayoutHelper INS = new LayoutHelper();

    public static LayoutHelper getInstance() {
        return INS;
    }

    /**
     * Calculate widget's scaled width
     * 
     * @param widthHint
     *            desired width
     * @param widget
     *            The SWT widget whose display DPI is used
     * 
     * @return scaled width with current machine DPI parameters
     * 
     */
    public int getScaledWidth(int widthHint, Widget widget) {

        int currentDpiX = widget.getDisplay().getDPI().x;
        // Scales a 96-DPI size to the display DPI: 100 at 144 DPI gives 150. Integer division
        // truncates, so 10 at 120 DPI gives 12.
        return widthHint * currentDpiX / STANDARD_DPI;

    }

    /**
     * Calculate widget's scaled height
     * 
     * @param heightHint
     *            desired height
     * @param widget
     *            The SWT widget whose display DPI is used
     * 
     * @return scaled height with current machine DPI parameters
     * 
     */
    public int getScaledWeight(int heightHint, Widget widget) {

        int currentDpiY = widget.getDisplay().getDPI().y;
        // The same scaling, using vertical DPI.
        return heightHint * currentDpiY / STANDARD_DPI;
    }

}
