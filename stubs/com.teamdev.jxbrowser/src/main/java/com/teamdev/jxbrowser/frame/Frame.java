/*
 * Stand-in for Frame of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.js.Json;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * A frame of a loaded page. The stand-in's frames are {@code FrameImpl} instances.
 */
public interface Frame {

    <T> T executeJavaScript(String javaScript);

    <T> void executeJavaScript(String javaScript, Consumer<T> callback);

    String html();

    void execute(EditorCommand command);

    void print();

    String selectionAsText();

    boolean isMain();

    Optional<Document> document();

    Json json();

    WebStorage sessionStorage();
}
