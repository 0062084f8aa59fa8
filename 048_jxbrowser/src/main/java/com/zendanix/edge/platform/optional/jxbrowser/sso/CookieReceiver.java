/*
 * Accepts cookie strings and stores each in the CookieSetter singleton under one fixed portal
 * address, then logs the cookie's name.
 */
package com.zendanix.edge.platform.optional.jxbrowser.sso;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.ICookieReceiver;
import com.zendanix.edge.platform.optional.jxbrowser.Activator;

/**
 * Implements a cookie receiver that hands received cookies to the {@link CookieSetter}.
 *
 */
public class CookieReceiver implements ICookieReceiver {

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    private static final String URL = "https://portal.example";

    /**
     * {@inheritDoc}
     */
    @Override
    public void receiveCookie(final String cookie) {
        CookieSetter.INSTANCE.putCookie(URL, cookie);
        // The name is the text before the first '=', so "sid=abc" gives "sid"; the cookie is
        // already stored by this point.
        final String cookieName = cookie.substring(0, cookie.indexOf("="));

        logger.fine("Cookie " + cookieName + " set for webkit browser.");
    }

}
