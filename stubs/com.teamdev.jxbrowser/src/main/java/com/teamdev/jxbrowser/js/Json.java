/*
 * Stand-in for Json of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.js;

/**
 * JSON conversion of a frame's JavaScript objects.
 */
@FunctionalInterface
public interface Json {

    String stringify(JsObject object);
}
