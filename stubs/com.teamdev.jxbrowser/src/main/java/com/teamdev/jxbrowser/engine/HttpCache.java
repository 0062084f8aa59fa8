/*
 * Stand-in for a profile's HTTP cache of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.engine;

/**
 * The stand-in loads nothing over the network, so the cache is always empty.
 */
public final class HttpCache {

    HttpCache() {
    }

    public void clear() {
    }
}
