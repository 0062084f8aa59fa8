/*
 * Stand-in for CookieStore of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.cookie;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A profile's cookies, kept in memory. A cookie replaces an earlier one of the same domain, path
 * and name.
 */
public final class CookieStore {

    private final List<Cookie> cookies = new CopyOnWriteArrayList<>();

    /**
     * Stand-in plumbing: made by its profile.
     */
    public CookieStore() {
    }

    public synchronized boolean set(Cookie cookie) {
        cookies.removeIf(c -> same(c.domain(), cookie.domain()) && same(c.path(), cookie.path())
                && same(c.name(), cookie.name()));
        return cookies.add(cookie);
    }

    /**
     * The cookies live in memory only, so there is nothing to write.
     */
    public void persist() {
    }

    public void deleteAll() {
        cookies.clear();
    }

    public List<Cookie> cookies() {
        return List.copyOf(cookies);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
