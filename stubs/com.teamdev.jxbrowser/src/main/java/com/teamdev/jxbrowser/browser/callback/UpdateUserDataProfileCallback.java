/*
 * Stand-in for UpdateUserDataProfileCallback of the commercial Chromium browser component, which
 * Maven Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.callback;

/**
 * Never called by the stand-in: it shows no forms.
 */
@FunctionalInterface
public interface UpdateUserDataProfileCallback {

    void on(Params params, Action tell);

    interface Params {
    }

    interface Action {
        void update();
    }
}
