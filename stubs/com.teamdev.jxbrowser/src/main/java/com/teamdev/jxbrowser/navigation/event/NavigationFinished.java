/*
 * Stand-in for NavigationFinished of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation.event;

/**
 * A committed navigation of the main frame to a new document.
 */
public final class NavigationFinished {

    private final String url;

    public NavigationFinished(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    /**
     * These flags are fixed values in this stub, while the library reports them for each
     * navigation.
     */
    public boolean isErrorPage() {
        return false;
    }

    public boolean isFragmentNavigation() {
        return false;
    }

    public boolean isInMainFrame() {
        return true;
    }

    public boolean isSameDocument() {
        return false;
    }

    public boolean isServerRedirect() {
        return false;
    }

    public boolean hasCommitted() {
        return true;
    }
}
