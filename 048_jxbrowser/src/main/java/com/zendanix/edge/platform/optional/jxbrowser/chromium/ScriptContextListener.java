/*
 * Callback invoked when a page's script context is created.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

@FunctionalInterface
public interface ScriptContextListener {
	void onScriptContextCreated();
}
