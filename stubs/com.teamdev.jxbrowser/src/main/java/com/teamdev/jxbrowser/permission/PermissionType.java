/*
 * Stand-in for PermissionType of the commercial Chromium browser component, which Maven Central
 * does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.permission;

public enum PermissionType {
    CLIPBOARD_SANITIZED_WRITE
}
