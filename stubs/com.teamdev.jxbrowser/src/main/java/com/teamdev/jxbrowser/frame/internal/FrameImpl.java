/*
 * Stand-in for FrameImpl of the commercial Chromium browser component, which Maven Central does
 * not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.frame.internal;

import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.frame.EditorCommand;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.frame.WebStorage;
import com.teamdev.jxbrowser.js.Json;
import com.teamdev.jxbrowser.js.internal.JsObjectImpl;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * The main frame of one load. It runs no scripts: the script "window" gives the frame's global
 * object (whose properties Java code may put and read), any other script gives null, and callbacks
 * get the same. Its HTML is the page given to the load ("" for URLs that were not fetched). It is
 * closed when the next load replaces it or its browser closes.
 */
public final class FrameImpl implements Frame {

    private final String html;
    private final WebStorage sessionStorage = new WebStorage();
    private final JsObjectImpl window = new JsObjectImpl(this);
    private volatile boolean closed;

    /**
     * Stand-in plumbing: made by the navigation for each load.
     */
    public FrameImpl(String html) {
        this.html = html;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T executeJavaScript(String javaScript) {
        return "window".equals(javaScript) ? (T) window : null;
    }

    @Override
    public <T> void executeJavaScript(String javaScript, Consumer<T> callback) {
        // The callback runs at once on the calling thread here, while the real frame runs the
        // script and calls back later, asynchronously.
        callback.accept(executeJavaScript(javaScript));
    }

    @Override
    public String html() {
        return html;
    }

    @Override
    public void execute(EditorCommand command) {
    }

    @Override
    public void print() {
    }

    @Override
    public String selectionAsText() {
        return "";
    }

    @Override
    public boolean isMain() {
        return true;
    }

    @Override
    public Optional<Document> document() {
        return Optional.empty();
    }

    @Override
    public Json json() {
        // Every object stringifies to an empty string here, while the real frame returns the
        // object's JSON text.
        return object -> "";
    }

    @Override
    public WebStorage sessionStorage() {
        return sessionStorage;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Stand-in plumbing: called when the frame is replaced or its browser closes.
     */
    public void close() {
        closed = true;
    }
}
