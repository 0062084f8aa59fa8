/*
 * Lists the popup positions as fixed pixel offsets that callers add to the anchor point. The
 * single constant adds nothing, so the popup opens at the anchor itself.
 */
package com.zendanix.edge.platform.core.ui.widgets.popups;

/**
 * Where a popup opens, as x/y offsets added to its anchor, the top-right corner of the control
 * that owns the popup (see AbstractPopup).
 */
public enum PopupLocation {

    /**
     * Right of the control, top edges aligned.
     */
    RIGHT(0, 0);

    private final int x;
    private final int y;

    private PopupLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @return horizontal offset from the anchor, in pixels
     */
    public int getX() {
        return x;
    }

    /**
     * @return vertical offset from the anchor, in pixels
     */
    public int getY() {
        return y;
    }
}
