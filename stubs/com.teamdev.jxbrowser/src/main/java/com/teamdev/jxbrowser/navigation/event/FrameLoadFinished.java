/*
 * Stand-in for FrameLoadFinished of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

public final class FrameLoadFinished {

    private final String url;
    private final Frame frame;

    public FrameLoadFinished(String url, Frame frame) {
        this.url = url;
        this.frame = frame;
    }

    public String url() {
        return url;
    }

    public Frame frame() {
        return frame;
    }
}
