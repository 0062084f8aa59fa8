/*
 * Stand-in for KeyCode of the commercial Chromium browser component, which Maven Central does not
 * serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.ui;

public enum KeyCode {
    KEY_CODE_F11
}
