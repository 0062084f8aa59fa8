/*
 * Stand-in for OpenFileCallback of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;
import java.util.List;

/**
 * Never called by the stand-in: it runs no page with a file input.
 */
@FunctionalInterface
public interface OpenFileCallback {

    void on(Params params, Action action);

    interface Params {
        List<String> acceptableExtensions();

        String filterDescription();
    }

    interface Action {
        void open(Path file);

        void cancel();
    }
}
