/*
 * Stand-in for a browsing profile of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.cookie.CookieStore;

public final class Profile {

    private final Preferences preferences = new Preferences();
    private final CookieStore cookieStore = new CookieStore();
    private final HttpCache httpCache = new HttpCache();

    Profile() {
    }

    public Preferences preferences() {
        return preferences;
    }

    public CookieStore cookieStore() {
        return cookieStore;
    }

    public HttpCache httpCache() {
        return httpCache;
    }
}
