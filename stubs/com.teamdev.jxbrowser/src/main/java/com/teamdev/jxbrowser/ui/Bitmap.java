/*
 * Stand-in for Bitmap of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.ui;

/**
 * An image in BGRA byte order. The stand-in loads no images, so it never makes one.
 */
public interface Bitmap {

    Size size();

    byte[] pixels();
}
