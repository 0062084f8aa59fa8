/*
 * Thin wrapper that holds one browser and passes each script straight to
 * executeJavaScriptAndReturnValue, returning the resulting JS value.
 */
package com.zendanix.edge.platform.optional.webkit.editors.listeners.internal;

import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSValue;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;

/**
 * Executes JavaScript in the given browser
 */
public class ScriptExecutorListener {
	
	/**
	 * Set once in the constructor and never reassigned.
	 */
	private WebkitBrowser browser;

	public ScriptExecutorListener(WebkitBrowser browser) {
		this.browser = browser;
	}

	public JSValue executeScript(String script) {
		return browser.executeJavaScriptAndReturnValue(script);
	}

}
