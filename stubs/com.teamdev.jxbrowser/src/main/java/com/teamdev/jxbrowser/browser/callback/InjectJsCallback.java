/*
 * Stand-in for InjectJsCallback of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.callback;

/**
 * Called on every load, after the new main frame exists and before the load is reported
 * finished.
 */
@FunctionalInterface
public interface InjectJsCallback {

    Response on(Params params);

    interface Params {
    }

    final class Response {

        private Response() {
        }

        public static Response proceed() {
            return new Response();
        }
    }
}
