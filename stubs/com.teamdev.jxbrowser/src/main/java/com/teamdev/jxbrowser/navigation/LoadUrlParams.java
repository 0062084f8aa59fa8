/*
 * Stand-in for LoadUrlParams of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.net.FormData;
import com.teamdev.jxbrowser.net.HttpHeader;

/**
 * The URL to load, with optional form data and extra headers. The stand-in sends no request, so
 * only the URL is used.
 */
public final class LoadUrlParams {

    private final String url;

    private LoadUrlParams(String url) {
        this.url = url;
    }

    public static Builder newBuilder(String url) {
        return new Builder(url);
    }

    /**
     * Stand-in plumbing: the URL to load.
     */
    public String url() {
        return url;
    }

    public static final class Builder {

        private final String url;

        private Builder(String url) {
            this.url = url;
        }

        public Builder uploadData(FormData formData) {
            return this;
        }

        public Builder addExtraHeader(HttpHeader header) {
            return this;
        }

        public LoadUrlParams build() {
            return new LoadUrlParams(url);
        }
    }
}
