/*
 * Stand-in for the JavaScript functions of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.js.internal;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsFunctionCallback;
import com.teamdev.jxbrowser.js.JsObject;

/**
 * A function that Java code put into a frame: calling it calls that code with the arguments.
 */
public final class JsFunctionImpl extends JsObjectImpl implements JsFunction {

    private final JsFunctionCallback callback;

    JsFunctionImpl(Frame frame, JsFunctionCallback callback) {
        super(frame);
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T invoke(JsObject receiver, Object... args) {
        // The receiver is ignored here, while the real function runs with it as this.
        return (T) callback.invoke(args);
    }
}
