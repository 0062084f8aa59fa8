/*
 * Handles the first SWT.Close on a popup shell by loading a blank page into the browser, waiting
 * up to 5 seconds, closing the browser and disposing the shell. The constructor registers the
 * listener on the shell, so no separate registration step is needed.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium.popup;

import com.teamdev.jxbrowser.browser.Browser;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class PopupCloseListener implements Listener {

	private Shell shell;
	private Browser browser;
	private boolean executed;

	final static Duration BLANK_PAGE_LOAD_TIMEOUT = Duration.ofSeconds(5);

	public PopupCloseListener(Shell shell, Browser browser) {
		this.shell = shell;
		this.browser = browser;
		this.executed = false;
		shell.addListener(SWT.Close, this);
	}

	@Override
	public void handleEvent(Event event) {
		// The executed flag and the removal of the listener make this handler run at most once,
		// even if another Close arrives during the blocking page load.
		if (executed)
			return;
		executed = true;
		shell.removeListener(SWT.Close, this);
		
		if (!browser.isClosed()) {
			try {
				// try-with-resources closes the browser after the blank page loads, and the
				// finally block disposes the shell even if the load throws.
				try (Browser b = browser) {
					b.navigation().loadUrlAndWait("about:blank", BLANK_PAGE_LOAD_TIMEOUT);
				}
			} finally {
				shell.dispose();
			}
		}
	}
}
