/*
 * Stand-in for ReleaseKeyCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.callback.input;

/**
 * Never called by the stand-in: its view passes no input to a page.
 */
@FunctionalInterface
public interface ReleaseKeyCallback {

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
