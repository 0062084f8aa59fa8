/*
 * Stand-in for InterceptUrlRequestCallback of the commercial Chromium browser component, which
 * Maven Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;

/**
 * Answers the requests of a URL scheme added with {@code EngineOptions.Builder.addScheme}.
 */
@FunctionalInterface
public interface InterceptUrlRequestCallback {

    Response on(Params params);

    interface Params {
        UrlRequest urlRequest();

        UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options);
    }

    final class Response {

        private final UrlRequestJob job;

        private Response(UrlRequestJob job) {
            this.job = job;
        }

        public static Response intercept(UrlRequestJob job) {
            return new Response(job);
        }

        /**
         * Stand-in plumbing: the job that answers the request.
         */
        public UrlRequestJob job() {
            return job;
        }
    }
}
