/*
 * Stand-in for EngineOptions of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Engine options. Only the scheme handlers have an effect in the stand-in; the other builder
 * settings are accepted and have none.
 */
public final class EngineOptions {

    private final Map<String, InterceptUrlRequestCallback> schemes;

    private EngineOptions(Builder builder) {
        this.schemes = Map.copyOf(builder.schemes);
    }

    public static Builder newBuilder(RenderingMode renderingMode) {
        // The rendering mode is dropped here; the real builder keeps it for the engine it
        // configures.
        return new Builder();
    }

    /**
     * Stand-in plumbing: the handler added for a URL scheme such as "bundleentry", or null.
     */
    public InterceptUrlRequestCallback interceptor(String scheme) {
        return schemes.get(scheme);
    }

    public static final class Builder {

        private final Map<String, InterceptUrlRequestCallback> schemes = new HashMap<>();

        private Builder() {
        }

        public Builder disableWebSecurity() {
            return this;
        }

        public Builder disableSandbox() {
            return this;
        }

        public Builder enableIncognito() {
            return this;
        }

        public Builder userDataDir(Path userDataDir) {
            return this;
        }

        public Builder chromiumDir(Path chromiumDir) {
            return this;
        }

        public Builder licenseKey(String licenseKey) {
            return this;
        }

        public Builder language(Language language) {
            return this;
        }

        public Builder addSwitch(String browserSwitch) {
            return this;
        }

        public Builder remoteDebuggingPort(int port) {
            return this;
        }

        public Builder addScheme(Scheme scheme, InterceptUrlRequestCallback callback) {
            schemes.put(scheme.toString(), callback);
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(this);
        }
    }
}
