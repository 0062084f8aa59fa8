/*
 * Stand-in for AuthenticateCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.callback;

/**
 * Never called by the stand-in: it contacts no server or proxy.
 */
@FunctionalInterface
public interface AuthenticateCallback {

    void on(Params params, Action tell);

    interface Params {
        boolean isProxy();
    }

    interface Action {
        void authenticate(String user, String password);

        void cancel();
    }
}
