/*
 * Stand-in for FrameLoadFailed of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.net.NetError;

/**
 * Never sent by the stand-in: its loads do not fail.
 */
public interface FrameLoadFailed {
    Frame frame();

    NetError error();

    String url();
}
