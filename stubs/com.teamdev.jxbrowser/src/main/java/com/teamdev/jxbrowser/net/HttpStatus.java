/*
 * Stand-in for HttpStatus of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net;

public enum HttpStatus {
    OK(200),
    ACCEPTED(202),
    FOUND(302),
    TEMPORARY_REDIRECT(307),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    PROXY_AUTHENTICATION_REQUIRED(407),
    INTERNAL_SERVER_ERROR(500);

    private final int value;

    HttpStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
