/*
 * Stand-in for the point type of input events of the commercial Chromium browser component, which
 * Maven Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.ui;

public interface Point {

    int x();

    int y();
}
