/*
 * Stand-in for ZoomLevel of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.zoom;

/**
 * A zoom factor: 1.0 is 100 %.
 */
public final class ZoomLevel {

    private final double value;

    private ZoomLevel(double value) {
        this.value = value;
    }

    public static ZoomLevel of(double value) {
        return new ZoomLevel(value);
    }

    public double value() {
        return value;
    }
}
