/*
 * Stand-in for the engine's permissions of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.permission;

import com.teamdev.jxbrowser.internal.Registry;

/**
 * Holds the permission callback ({@code set}); the stand-in runs no page that asks for one.
 */
public final class Permissions extends Registry {
}
