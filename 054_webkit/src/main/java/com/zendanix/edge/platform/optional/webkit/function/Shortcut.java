package com.zendanix.edge.platform.optional.webkit.function;

/**
 * A key code and the modifier keys held with it; equal when all five are equal.
 */
record Shortcut(int keyCode, boolean ctrl, boolean shift, boolean alt, boolean meta) {
}
