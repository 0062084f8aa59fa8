/*
 * Opens a given browser object as a popup window.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import java.awt.Rectangle;

public interface PopupOpener {
	void openPopup(Object browserToInsert, Rectangle initialBounds, String url, String targetName);
}
