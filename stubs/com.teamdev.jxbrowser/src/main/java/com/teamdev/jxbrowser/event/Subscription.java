/*
 * Stand-in for Subscription of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.event;

/**
 * An observer's registration; {@link #unsubscribe()} removes the observer.
 */
@FunctionalInterface
public interface Subscription {
    void unsubscribe();
}
