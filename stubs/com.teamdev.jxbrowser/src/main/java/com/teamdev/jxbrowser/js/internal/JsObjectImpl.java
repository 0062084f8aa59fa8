/*
 * Stand-in for the JavaScript objects of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.js.internal;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsFunctionCallback;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * An object of a frame: the properties put into it, in the order they were put, with their values
 * as given, except that a {@link JsFunctionCallback} reads back as a function that calls it.
 */
public class JsObjectImpl implements JsObject {

    private final Frame frame;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Stand-in plumbing: made by the frame whose object it is.
     */
    public JsObjectImpl(Frame frame) {
        this.frame = frame;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> Optional<T> property(String name) {
        return Optional.ofNullable((T) properties.get(name));
    }

    @Override
    public synchronized List<String> ownPropertyNames() {
        return new ArrayList<>(properties.keySet());
    }

    @Override
    public List<String> propertyNames() {
        // This gives the same names as ownPropertyNames, since these objects have no prototype;
        // the real component also lists names inherited along the prototype chain.
        return ownPropertyNames();
    }

    @Override
    public synchronized boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    @Override
    public synchronized boolean putProperty(String name, Object value) {
        properties.put(name, value instanceof JsFunctionCallback
                ? new JsFunctionImpl(frame, (JsFunctionCallback) value) : value);
        return true;
    }

    @Override
    public Frame frame() {
        return frame;
    }
}
