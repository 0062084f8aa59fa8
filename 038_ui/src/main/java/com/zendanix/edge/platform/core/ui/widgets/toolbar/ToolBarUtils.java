package com.zendanix.edge.platform.core.ui.widgets.toolbar;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Class with utility functions for tool-bar handling.
 *
 */
public final class ToolBarUtils {

    /**
     * Constructor.
     */
    private ToolBarUtils() {
    }

    /**
     * Obtain sum of available width for Toolbars.
     * @return Integer value for Toolbar available space
     */
    public static int getToolbarAvailableSpace() {
        int maxToolBarWidth = 0;
        Rectangle bounds = new Rectangle(0, 0, 0, 0);
        // Needs an active workbench window, or this chain throws.
        IWorkbench workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench();
        if (workbench.getDisplay() != null) {
            bounds = workbench.getDisplay().getBounds();
            // Leaves room for the drop-down link, so a 1920-pixel display gives 1882.
            maxToolBarWidth = bounds.width - CDropDownMenu.WIDTH;
        }
        // With bounds x = -1280 and width 3200, the result is 3162 - 1280 = 1882.
        if (bounds.x != 0) {
            maxToolBarWidth += bounds.x;
        }
        
        return maxToolBarWidth;
    }

    /**
     * Function truncates button label and adds ellipses at the end.
     *
     * @param text
     *        Initial button label
     * @param maxLen
     *        Max length of new label
     * @return String New button label
     */
    public static String truncateItemText(final String text, final int maxLen) {

        String shortedText = text;
        // text must not be null. Surrounding spaces are not counted against maxLen.
        shortedText = shortedText.trim();
        if (shortedText.length() > maxLen) {

            String shortString = shortedText.substring(0, maxLen);
            // Cuts at the last space so words are not split. "Hello big world" with maxLen 10
            // gives "Hello big…". With no space it cuts hard at maxLen.
            int pos = shortString.lastIndexOf(" ");
            if (pos == -1) {
                shortedText = shortedText.substring(0, maxLen);
            } else {
                shortedText = shortedText.substring(0, pos);
            }

            // The ellipsis is added after the cut, so the result can be maxLen + 1 characters.
            shortedText = shortedText + "\u2026";
        }
        return shortedText;
    }


}
