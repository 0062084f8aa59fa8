/*
 * Stand-in for ReceiveHeadersCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;

import java.util.List;

/**
 * Called with the status and headers of each answer; in the stand-in, only answers of a scheme
 * handler exist.
 */
public interface ReceiveHeadersCallback {

    Response on(Params params);

    interface Params {
        List<HttpHeader> httpHeaders();

        UrlRequest urlRequest();

        int responseCode();
    }

    final class Response {

        private Response() {
        }

        /**
         * The headers are dropped here, while in the library they replace the headers of the
         * answer.
         */
        public static Response override(List<HttpHeader> headers) {
            return new Response();
        }
    }
}
