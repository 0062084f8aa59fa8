/*
 * Stand-in for the common type of the proxy settings of the commercial Chromium browser
 * component, which Maven Central does not serve. It renders nothing: it has only the members this
 * project calls.
 */
package com.teamdev.jxbrowser.net.proxy;

/**
 * Proxy settings accepted by {@link Proxy#config(ProxyConfig)}.
 */
public abstract class ProxyConfig {

    ProxyConfig() {
    }
}
