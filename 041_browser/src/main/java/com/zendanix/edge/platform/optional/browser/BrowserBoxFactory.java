package com.zendanix.edge.platform.optional.browser;

import com.zendanix.edge.platform.optional.browser.internal.Activator;
import com.zendanix.edge.platform.optional.browser.listeners.OpenBrowserWindowListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Factory for creating {@link IBrowserBox} objects, works on the singleton
 * instance of {@link IBrowserBoxCreator}. Expects that the
 * {@link IBrowserBoxCreator} has already been provided using
 * {@link #setBrowserBoxCreator(IBrowserBoxCreator)}.
 * During creation it will try to apply some initial settings:
 * <ul>
 *  <li>handling popups from browser</li>
 * </ul>
 */
public final class BrowserBoxFactory {

    private static IBrowserBoxCreator creator;

    public boolean handlePopups = true;

    public BrowserBoxFactory() {
    }

    public BrowserBoxFactory(boolean handlePopups) {
        this.handlePopups = handlePopups;
    }

    /**
     * Internal method. Sets the creator of {@link IBrowserBox} objects.
     * 
     * @param creator
     */
    public static void setBrowserBoxCreator(final IBrowserBoxCreator creator) {
        BrowserBoxFactory.creator = creator;
    }

    public IBrowserBox create(Composite parent, int style) {

        // Cookies are renewed before every creation, even when the creator then returns no box.
        Activator.getDefault().getProfileService().renewCookies();

        // The creator is static and shared by all factories; if it was never set, this throws
        // NullPointerException.
        IBrowserBox box = creator.create(parent, style);
        // A null box is returned as is.
        if (box != null && handlePopups) {
            box.getBrowser().addOpenWindowListener(new OpenBrowserWindowListener());
        }

        return box;
    }
}
