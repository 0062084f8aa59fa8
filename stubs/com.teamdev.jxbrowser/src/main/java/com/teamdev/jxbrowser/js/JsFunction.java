/*
 * Stand-in for JsFunction of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.js;

/**
 * A JavaScript function. The stand-in runs no scripts, so it never makes one.
 */
public interface JsFunction extends JsObject {

    <T> T invoke(JsObject receiver, Object... args);
}
