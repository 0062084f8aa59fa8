/*
 * Stand-in for EditorCommand of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.frame;

/**
 * An editing command for a frame. The stand-in's frames have no editable content, so executing
 * one has no effect.
 */
public final class EditorCommand {

    private EditorCommand() {
    }

    public static EditorCommand copy() {
        return new EditorCommand();
    }

    public static EditorCommand cut() {
        return new EditorCommand();
    }

    public static EditorCommand selectAll() {
        return new EditorCommand();
    }

    public static EditorCommand insertText(String text) {
        // The text is dropped here, while the real command carries it into the frame.
        return new EditorCommand();
    }
}
