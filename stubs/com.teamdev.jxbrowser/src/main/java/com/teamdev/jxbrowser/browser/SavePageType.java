/*
 * Stand-in for SavePageType of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser;

public enum SavePageType {
    COMPLETE_HTML,
    ONLY_HTML
}
