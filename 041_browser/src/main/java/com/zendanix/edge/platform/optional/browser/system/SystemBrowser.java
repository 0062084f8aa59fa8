package com.zendanix.edge.platform.optional.browser.system;

import org.eclipse.swt.program.Program;

/**
 * Additional class used to open a URL in the system browser.
 */
public class SystemBrowser {
	private String url;

	/**
	 * Constructor
	 *
	 * @param url the url of the requested page
	 */
	public SystemBrowser(String url) {
		this.url = url;
	}

	/**
	 * Launch the system browser with the URL given in the constructor
	 *
	 * @return TRUE if the operation was successful
	 */
	public boolean openWindowsBrowser() {
		// False when no program could be launched for the URL.
		return Program.launch(url);
	}
}
