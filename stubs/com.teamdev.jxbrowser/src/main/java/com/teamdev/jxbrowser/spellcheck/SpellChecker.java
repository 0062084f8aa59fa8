/*
 * Stand-in for SpellChecker of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.spellcheck;

/**
 * The stand-in shows no editable text, so there is nothing to check.
 */
public final class SpellChecker {

    /**
     * Stand-in plumbing: made by its engine.
     */
    public SpellChecker() {
    }

    public void disable() {
    }
}
