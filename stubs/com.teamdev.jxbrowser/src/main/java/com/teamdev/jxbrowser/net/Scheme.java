/*
 * Stand-in for Scheme of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net;

/**
 * A URL scheme such as "bundleentry"; {@link #toString()} gives its name.
 */
public final class Scheme {

    private final String name;

    private Scheme(String name) {
        this.name = name;
    }

    public static Scheme of(String name) {
        return new Scheme(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
