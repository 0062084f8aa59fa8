/*
 * Stand-in for NavigationEntry of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation;

public final class NavigationEntry {

    private final String url;

    NavigationEntry(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
