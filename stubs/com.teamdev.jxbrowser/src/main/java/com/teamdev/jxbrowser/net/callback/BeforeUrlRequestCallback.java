/*
 * Stand-in for BeforeUrlRequestCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;

/**
 * Called before each load of the engine's browsers.
 */
@FunctionalInterface
public interface BeforeUrlRequestCallback {

    Response on(Params params);

    @FunctionalInterface
    interface Params {
        UrlRequest urlRequest();
    }

    final class Response {

        private Response() {
        }

        public static Response proceed() {
            return new Response();
        }
    }
}
