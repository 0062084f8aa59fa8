/*
 * Stand-in for JsFunctionCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.js;

/**
 * Java code that a page may call as a JavaScript function.
 */
@FunctionalInterface
public interface JsFunctionCallback {

    Object invoke(Object... args);
}
