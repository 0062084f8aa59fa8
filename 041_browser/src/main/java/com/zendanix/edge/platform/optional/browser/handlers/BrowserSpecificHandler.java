package com.zendanix.edge.platform.optional.browser.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;

/**
 * Browser specific handler that doesn't do anything if trigger applies to Browser.
 */
public abstract class BrowserSpecificHandler extends AbstractHandler {

	private static final String BROWSER_PACKAGE_NAME = Browser.class.getPackage().getName();

	protected boolean isBrowserSpecific(Object trigger) {

		if (trigger instanceof Event) {
			// Filter if widget is part of the Browser
			Event event = (Event) trigger;
			// A prefix match, so widgets in subpackages of the SWT browser package count too;
			// non-Event triggers and null widgets give false.
			if (event.widget != null && event.widget.getClass().getName().startsWith(BROWSER_PACKAGE_NAME)) {
				return true;
			}
		}
		return false;
	}
}
