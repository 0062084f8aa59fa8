/*
 * Stand-in for the mouse-press event of PressMouseCallback of the commercial Chromium browser
 * component, which Maven Central does not serve. It renders nothing: it has only the members this
 * project calls.
 */
package com.teamdev.jxbrowser.ui.event;

import com.teamdev.jxbrowser.ui.Point;

public interface MousePressed {

    Point location();
}
