/*
 * Stand-in for NavigationStarted of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation.event;

/**
 * A navigation of the main frame has started.
 */
public final class NavigationStarted {

    private final String url;

    public NavigationStarted(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    /**
     * This is a fixed true here, while the library also reports navigations of subframes, with
     * false.
     */
    public boolean isInMainFrame() {
        return true;
    }
}
