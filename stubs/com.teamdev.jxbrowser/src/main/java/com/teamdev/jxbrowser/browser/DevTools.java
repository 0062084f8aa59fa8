/*
 * Stand-in for a browser's developer tools of the commercial Chromium browser component, which
 * Maven Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser;

import java.util.Optional;

/**
 * No remote debugging server runs in the stand-in.
 */
public final class DevTools {

    DevTools() {
    }

    public Optional<String> remoteDebuggingUrl() {
        // Always empty here, whatever the engine's settings.
        return Optional.empty();
    }
}
