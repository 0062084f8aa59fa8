package com.zendanix.edge.platform.optional.webkit.factories;

import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;

import org.eclipse.swt.widgets.Composite;

/**
 * Browser with additional assistance like fetching browser composite or loading url. This is convenience
 * class for those purposes.
 *
 */
public class WebkitBrowserBox {

    private WebkitBrowser browser;

    private boolean disposed;

    /**
     * Creates webkit browser box with specified WebkitBrowser instance.
     * 
     * @param browser
     *            Webkit browser instance
     */
    public WebkitBrowserBox(WebkitBrowser browser) {
        this.browser = browser;
    }

    /**
     * Gets browser composite.
     * 
     * @return browser composite
     */
    public Composite getBrowserComposite() {
        return browser.getBrowserComposite();
    }

    /**
     * Loads content from specific url.
     * 
     * @param url
     */
    public void navigate(String url) {
        browser.loadURL(url);
    }

    /**
     * Disposes of all resources (including native resources) held by this object.
     */
    public void dispose() {
        // Repeated calls dispose the browser only once. Afterwards browser is null, so navigate
        // and getBrowserComposite must not be called.
        if (browser != null) {
            browser.dispose();
            browser = null;
        }
        disposed = true;
    }

    /**
     * Indicates if this object was disposed.
     * 
     * @return true if object was disposed
     */
    public boolean isDisposed() {
        // Becomes true after dispose, even when the box was built with a null browser.
        return disposed;
    }
}
