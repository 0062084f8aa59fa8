/*
 * Stand-in for UrlRequestJob of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to an intercepted request: status and headers from its options, then the body
 * written to it.
 */
public final class UrlRequestJob {

    private final Options options;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /**
     * Stand-in plumbing: made through the interception callback's parameters.
     */
    public UrlRequestJob(Options options) {
        this.options = options;
    }

    public void write(byte[] bytes) {
        data.writeBytes(bytes);
    }

    /**
     * This does nothing here, because the stub reads the body once the handler returns, whether or
     * not this was called, while the library ends the response only when it is called.
     */
    public void complete() {
    }

    /**
     * Stand-in plumbing: the status and headers of the answer.
     */
    public Options options() {
        return options;
    }

    /**
     * Stand-in plumbing: the body written so far.
     */
    public byte[] data() {
        return data.toByteArray();
    }

    public static final class Options {

        private final HttpStatus status;
        private final List<HttpHeader> headers;

        private Options(Builder builder) {
            this.status = builder.status;
            this.headers = List.copyOf(builder.headers);
        }

        public static Builder newBuilder(HttpStatus status) {
            return new Builder(status);
        }

        /**
         * Stand-in plumbing.
         */
        public HttpStatus status() {
            return status;
        }

        /**
         * Stand-in plumbing.
         */
        public List<HttpHeader> headers() {
            return headers;
        }

        public static final class Builder {

            private final HttpStatus status;
            private final List<HttpHeader> headers = new ArrayList<>();

            private Builder(HttpStatus status) {
                this.status = status;
            }

            public Builder addHttpHeader(HttpHeader header) {
                headers.add(header);
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }
}
