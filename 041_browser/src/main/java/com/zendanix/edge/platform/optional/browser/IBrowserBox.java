package com.zendanix.edge.platform.optional.browser;

import org.eclipse.swt.browser.Browser;

/**
 * Represents browser tool. This tool allows for viewing web documents,
 * interacting with them, and linking to other documents.
 */
public interface IBrowserBox {
	/**
	 * Returns the browser
	 * 
	 * @return {@link Browser}
	 */
	public Browser getBrowser();

	/**
	 * Prints web page
	 */
	public void print();

	/**
	 * Prints preview of web page
	 */
	public void printPreview();

}
