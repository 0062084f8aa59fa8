/*
 * Stand-in for CreatePopupCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.callback;

/**
 * Never called by the stand-in: it runs no page that opens popups.
 */
@FunctionalInterface
public interface CreatePopupCallback {

    Response on(Params params);

    interface Params {
        String targetName();

        String targetUrl();
    }

    final class Response {

        private Response() {
        }

        public static Response create() {
            return new Response();
        }
    }
}
