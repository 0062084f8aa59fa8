/*
 * Stand-in for FocusRequested of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.event;

/**
 * Never sent by the stand-in: it has no page that asks for focus.
 */
public interface FocusRequested {
}
