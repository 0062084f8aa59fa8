/*
 * Stand-in for MouseWheel of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.ui.event;

import com.teamdev.jxbrowser.ui.KeyModifiers;

public interface MouseWheel {

    KeyModifiers keyModifiers();

    float deltaX();

    float deltaY();
}
