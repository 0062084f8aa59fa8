/*
 * Stand-in for Logger of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.logging;

/**
 * The component's log level. The stand-in writes no log of its own.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * This stub drops the level, while the library uses it to set how much it logs.
     */
    public static void level(Level level) {
    }
}
