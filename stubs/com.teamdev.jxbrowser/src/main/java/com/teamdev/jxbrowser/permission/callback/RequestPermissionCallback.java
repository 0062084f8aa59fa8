/*
 * Stand-in for RequestPermissionCallback of the commercial Chromium browser component, which
 * Maven Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.permission.callback;

import com.teamdev.jxbrowser.permission.PermissionType;

/**
 * Never called by the stand-in: it runs no page that asks for a permission.
 */
@FunctionalInterface
public interface RequestPermissionCallback {

    void on(Params params, Action tell);

    interface Params {
        PermissionType permissionType();
    }

    interface Action {
        void grant();
    }
}
