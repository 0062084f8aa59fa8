/*
 * Stand-in for the engine's zoom levels of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.zoom;

public final class ZoomLevels {

    private static final ZoomLevel DEFAULT_LEVEL = ZoomLevel.of(1.0);

    /**
     * Stand-in plumbing: made by its engine.
     */
    public ZoomLevels() {
    }

    public ZoomLevel defaultLevel() {
        return DEFAULT_LEVEL;
    }
}
