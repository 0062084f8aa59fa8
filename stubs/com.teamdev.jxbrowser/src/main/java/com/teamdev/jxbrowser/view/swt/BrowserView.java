/*
 * Stand-in for BrowserView (SWT) of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.view.swt;

import com.teamdev.jxbrowser.browser.Browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The SWT control that shows a browser. The stand-in renders nothing, so the view is an empty
 * composite.
 */
public final class BrowserView extends Composite {

    private BrowserView(Composite parent) {
        super(parent, SWT.NONE);
    }

    /**
     * The browser is ignored; the library's view renders that browser's pages.
     */
    public static BrowserView newInstance(Composite parent, Browser browser) {
        return new BrowserView(parent);
    }
}
