/*
 * Stand-in for Event of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.dom.event;

import java.util.Optional;

/**
 * A DOM event. The stand-in's frames have no document that could send one.
 */
public interface Event {

    Optional<?> target();
}
