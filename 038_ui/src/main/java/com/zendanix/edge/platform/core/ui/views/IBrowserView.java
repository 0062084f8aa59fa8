package com.zendanix.edge.platform.core.ui.views;

/**
 * Implemented by views that show a web page addressed by a URL.
 */
public interface IBrowserView {

	/**
	 * Load the URL
	 */
	public void setUrl(String url);

	/**
	 * @return the current  URL
	 */
	public String getUrl();
}
