/*
 * Stand-in for LoadStarted of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation.event;

public final class LoadStarted {
}
