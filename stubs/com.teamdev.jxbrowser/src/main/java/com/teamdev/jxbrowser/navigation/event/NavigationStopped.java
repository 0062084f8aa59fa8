/*
 * Stand-in for NavigationStopped of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation.event;

/**
 * Never sent by the stand-in: its loads never stay pending.
 */
public interface NavigationStopped {
}
