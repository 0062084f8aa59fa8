/*
 * Stand-in for WebStorage of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.frame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A frame's session storage, kept in memory for as long as the frame.
 */
public final class WebStorage {

    private final Map<String, String> items = Collections.synchronizedMap(new HashMap<>());

    /**
     * Stand-in plumbing: made by its frame.
     */
    public WebStorage() {
    }

    public void putItem(String key, String value) {
        items.put(key, value);
    }
}
