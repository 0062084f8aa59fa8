/*
 * Stand-in for UrlRequest of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net;

public final class UrlRequest {

    private final String url;

    /**
     * Stand-in plumbing: made by the navigation for each load.
     */
    public UrlRequest(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
