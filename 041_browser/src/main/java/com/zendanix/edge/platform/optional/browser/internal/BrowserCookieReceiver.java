package com.zendanix.edge.platform.optional.browser.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.ICookieReceiver;

import org.eclipse.swt.browser.Browser;

/**
 * An cookie receiver for native Browser based controls used by SSO authentication process.
 */
public class BrowserCookieReceiver implements ICookieReceiver {
	
	/**
	 * Read at class load, so this class may only be used while the plugin is started.
	 */
	private static final ILoggerService logger = Activator.getDefault()
			.getLoggerService(); 
	private static final String URL = "http://www.vendor.example"; //$NON-NLS-1$

	public void receiveCookie(String cookie) {
		Browser.setCookie(cookie, URL);
		
		// The cookie must contain '='; otherwise indexOf gives -1 and substring throws after the
		// cookie was already set.
		String cookieName = cookie.substring(0, cookie.indexOf("=")); //$NON-NLS-1$
		logger.fine("Cookie " + cookieName + " set for native browser."); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
