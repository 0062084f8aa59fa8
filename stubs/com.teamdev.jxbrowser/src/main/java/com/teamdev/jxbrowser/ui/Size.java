/*
 * Stand-in for Size of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.ui;

public final class Size {

    private final int width;
    private final int height;

    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * True when the width or the height is 0 or less.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }
}
