/*
 * Stand-in for a profile's preferences of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.engine;

/**
 * The stand-in shows no forms, so autofill has nothing to act on.
 */
public final class Preferences {

    Preferences() {
    }

    public void enableAutofill() {
    }

    public void disableAutofill() {
    }
}
