/*
 * Stand-in for CustomProxyConfig of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.proxy;

/**
 * Proxy rules such as "host:8080", with optional exceptions such as "a,b".
 */
public final class CustomProxyConfig extends ProxyConfig {

    private CustomProxyConfig() {
    }

    /**
     * This stub keeps neither the rules nor the exceptions, unlike the library's config.
     */
    public static CustomProxyConfig newInstance(String rules) {
        return new CustomProxyConfig();
    }

    public static CustomProxyConfig newInstance(String rules, String exceptions) {
        return new CustomProxyConfig();
    }
}
