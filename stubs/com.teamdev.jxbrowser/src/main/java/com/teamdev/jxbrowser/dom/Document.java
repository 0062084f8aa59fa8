/*
 * Stand-in for Document of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.dom;

import com.teamdev.jxbrowser.dom.event.Event;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

import java.util.List;
import java.util.Optional;

/**
 * A page's document. The stand-in's frames have none.
 */
public interface Document {

    List<Observer<Event>> eventListeners(EventType eventType, boolean useCapture);

    void addEventListener(EventType eventType, Observer<Event> listener, boolean useCapture);

    List<Element> findElementsByTagName(String tagName);

    Optional<Element> findElementByTagName(String tagName);
}
