/*
 * Stand-in for Element of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.dom;

import java.util.Map;

/**
 * An element of a page's document. The stand-in's frames have no document.
 */
public interface Element {

    Map<String, String> attributes();

    String innerHtml();

    void innerHtml(String html);
}
