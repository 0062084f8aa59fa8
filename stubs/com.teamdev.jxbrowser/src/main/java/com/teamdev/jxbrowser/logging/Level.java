/*
 * Stand-in for Level of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.logging;

public enum Level {
    ALL,
    TRACE,
    DEBUG,
    INFO,
    ERROR,
    OFF
}
