/*
 * Enum singleton holding cookie strings grouped by URL in a concurrent map; putCookie appends,
 * getCookies returns the map itself, and package-level clearCookies empties it.
 */
package com.zendanix.edge.platform.optional.jxbrowser.sso;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Singleton to implement cookie setter.
 *
 */
public enum CookieSetter {

    INSTANCE;

    private ConcurrentMap<String, List<String>> cookies = new ConcurrentHashMap<String, List<String>>();

    public synchronized void putCookie(final String url, final String cookie) {
        List<String> list = cookies.get(url);
        if (list == null) {
            list = new LinkedList<String>();
        }
        list.add(cookie);
        // The put is needed for a newly created list; synchronized keeps concurrent putCookie
        // calls from losing each other's entries.
        cookies.put(url, list);
    }

    public Map<String, List<String>> getCookies() {
        return cookies;
    }

    void clearCookies() {
        cookies.clear();
    }

}
