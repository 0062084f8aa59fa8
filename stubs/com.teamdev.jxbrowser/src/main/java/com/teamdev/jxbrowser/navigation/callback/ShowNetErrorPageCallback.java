/*
 * Stand-in for ShowNetErrorPageCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation.callback;

/**
 * Never called by the stand-in: its loads do not fail.
 */
@FunctionalInterface
public interface ShowNetErrorPageCallback {

    Response on(Params params);

    interface Params {
    }

    final class Response {

        private Response() {
        }

        /**
         * The HTML is dropped here, while in the library it becomes the error page that is shown.
         */
        public static Response show(String html) {
            return new Response();
        }
    }
}
