/*
 * Stand-in for the engine's network of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.internal.Registry;

/**
 * Network callbacks ({@code set}) and observers ({@code on}) of an engine. The stand-in calls the
 * before-request callback on every load and the receive-headers callback for answers of a scheme
 * handler; it fetches nothing, so authentication and redirects never happen.
 */
public final class Network extends Registry {
}
