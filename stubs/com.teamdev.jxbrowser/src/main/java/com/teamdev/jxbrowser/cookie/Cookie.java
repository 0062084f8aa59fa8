/*
 * Stand-in for Cookie of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.cookie;

public final class Cookie {

    private final String domain;
    private final String name;
    private final String value;
    private final String path;

    private Cookie(Builder builder) {
        this.domain = builder.domain;
        this.name = builder.name;
        this.value = builder.value;
        this.path = builder.path;
    }

    public static Builder newBuilder(String domain) {
        return new Builder(domain);
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }

    public String domain() {
        return domain;
    }

    public String path() {
        return path;
    }

    public static final class Builder {

        private final String domain;
        private String name;
        private String value;
        private String path;

        private Builder(String domain) {
            this.domain = domain;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Not kept: the stand-in sends no cookies.
         */
        public Builder secure(boolean secure) {
            return this;
        }

        /**
         * Not kept: the stand-in runs no page scripts.
         */
        public Builder httpOnly(boolean httpOnly) {
            return this;
        }

        public Cookie build() {
            return new Cookie(this);
        }
    }
}
