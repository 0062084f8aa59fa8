/*
 * Stand-in for the engine's proxy settings of the commercial Chromium browser component, which
 * Maven Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net.proxy;

/**
 * The engine's proxy settings. The stand-in fetches nothing, so they have no effect.
 */
public final class Proxy {

    /**
     * Stand-in plumbing: made by its engine.
     */
    public Proxy() {
    }

    public void config(ProxyConfig proxyConfig) {
    }
}
