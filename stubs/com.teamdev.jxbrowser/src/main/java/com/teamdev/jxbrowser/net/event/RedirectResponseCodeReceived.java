/*
 * Stand-in for RedirectResponseCodeReceived of the commercial Chromium browser component, which
 * Maven Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.net.UrlRequest;

/**
 * Never sent by the stand-in: it fetches nothing that could redirect.
 */
public interface RedirectResponseCodeReceived {
    UrlRequest urlRequest();

    String newUrl();
}
