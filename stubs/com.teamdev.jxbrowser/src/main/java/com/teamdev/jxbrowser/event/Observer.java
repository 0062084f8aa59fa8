/*
 * Stand-in for Observer of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.event;

/**
 * Receives events of one type.
 */
@FunctionalInterface
public interface Observer<E> {
    void on(E event);
}
