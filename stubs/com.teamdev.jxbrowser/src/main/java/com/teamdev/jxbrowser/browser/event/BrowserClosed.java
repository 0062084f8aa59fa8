/*
 * Stand-in for BrowserClosed of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.event;

/**
 * Sent to the observers of a browser when it is closed.
 */
public final class BrowserClosed {
}
