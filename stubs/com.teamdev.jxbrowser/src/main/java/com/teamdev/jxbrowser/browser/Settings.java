/*
 * Stand-in for a browser's settings of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser;

/**
 * The stand-in runs no page scripts, so there is no local storage to switch off.
 */
public final class Settings {

    Settings() {
    }

    /**
     * Does nothing here; JxBrowser turns off the page's local storage.
     */
    public void disableLocalStorage() {
    }
}
