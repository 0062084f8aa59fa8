/*
 * Stand-in for FormData of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.net;

/**
 * Form fields to post with a load. The stand-in sends no request, so they are not kept.
 */
public final class FormData {

    private FormData() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder addPair(Pair pair) {
            return this;
        }

        public FormData build() {
            return new FormData();
        }
    }

    public static final class Pair {

        private Pair() {
        }

        public static Pair of(String key, String value) {
            return new Pair();
        }
    }
}
