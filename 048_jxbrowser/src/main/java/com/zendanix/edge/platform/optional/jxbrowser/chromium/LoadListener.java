/*
 * Callback for frame loading events. Only the start, finish and fail methods must be implemented,
 * and the map-based variants default to doing nothing.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import java.util.Map;
import java.util.function.Function;

/**
 * Listener class that is listening for frame load events
 *
 */
public interface LoadListener {
    public void onFinishLoadingFrame();

    /**
     * By default the executor is ignored and the call is forwarded to the no-argument
     * onFinishLoadingFrame.
     */
    default public void onFinishLoadingFrame(Function<String, Object> executor) {
        onFinishLoadingFrame();
    }

    public void onStartLoadingFrame();

    public void onFailLoadingFrame();

    default public void onFinishLoadingFrame(Map<String, String> loadData) {
    }

    default public void onBeforeURLRequest(Map<String, String> loadData) {
    }

    default public void onBeforeRedirect(Map<String, String> loadData) {
    }
}
