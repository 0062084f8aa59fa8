/*
 * Stand-in for UpdateBoundsRequested of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.ui.Rect;

/**
 * Never sent by the stand-in: it runs no page scripts that move a window.
 */
public interface UpdateBoundsRequested {
    Rect bounds();
}
