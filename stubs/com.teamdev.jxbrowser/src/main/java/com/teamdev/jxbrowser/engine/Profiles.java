/*
 * Stand-in for the engine's profiles of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.engine;

public final class Profiles {

    private final Profile defaultProfile = new Profile();

    Profiles() {
    }

    public Profile defaultProfile() {
        return defaultProfile;
    }
}
