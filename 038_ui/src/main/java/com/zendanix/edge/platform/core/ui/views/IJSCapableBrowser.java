package com.zendanix.edge.platform.core.ui.views;

/**
 * Implemented by browsers that can run script on the loaded page.
 */
public interface IJSCapableBrowser {
	
	/**
	 * Execute JS on the browser page
	 */
	public void executeJavaScript(String script);

	/**
	 * True if the Web Browser is currently loading a Web Page.
	 */
	public boolean isPageLoading();
}
