/*
 * Stand-in for JsObject of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.js;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.List;
import java.util.Optional;

/**
 * A JavaScript object. The stand-in runs no scripts, so it never makes one.
 */
public interface JsObject {

    <T> Optional<T> property(String name);

    List<String> ownPropertyNames();

    List<String> propertyNames();

    boolean hasProperty(String name);

    boolean putProperty(String name, Object value);

    Frame frame();
}
