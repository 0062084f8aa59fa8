/*
 * Stand-in for SystemProxyConfig of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.proxy;

public final class SystemProxyConfig extends ProxyConfig {

    private SystemProxyConfig() {
    }

    public static SystemProxyConfig newInstance() {
        return new SystemProxyConfig();
    }
}
