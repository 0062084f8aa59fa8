/*
 * Stand-in for Zoom of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.zoom;

/**
 * A browser's zoom: {@link #in()} and {@link #out()} change the factor by 0.1, down to 0.1 at
 * least; {@link #reset()} goes back to the engine's default.
 */
public final class Zoom {

    private static final double STEP = 0.1;

    private final ZoomLevel defaultLevel;
    private volatile ZoomLevel level;

    /**
     * Stand-in plumbing: made by its browser.
     */
    public Zoom(ZoomLevel defaultLevel) {
        this.defaultLevel = defaultLevel;
        this.level = defaultLevel;
    }

    public void in() {
        level = ZoomLevel.of(level.value() + STEP);
    }

    public void out() {
        level = ZoomLevel.of(Math.max(STEP, level.value() - STEP));
    }

    public void reset() {
        level = defaultLevel;
    }

    public ZoomLevel level() {
        return level;
    }

    public void level(ZoomLevel zoomLevel) {
        this.level = zoomLevel;
    }
}
