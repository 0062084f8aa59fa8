/*
 * Tracks whether a browser page is still loading. completed clears the flag and records the time.
 * Progress events set the flag again only while the download is unfinished and more than 100 ms
 * have passed since the last completion.
 */
package com.zendanix.edge.platform.optional.browser.internal.listeners;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class BrowserPageLoadingListener implements ProgressListener {
	
	/**
	 * Starts true, so a page counts as loading until the first completed event.
	 */
	boolean pageLoading = true;
	long time = 0;

	 /**
     * Sent when the content at an URL is being downloaded.
     */
    public void changed(ProgressEvent event) {
        // If completed fires at t=1000, progress events are ignored until t=1101. Late events just
        // after completion therefore cannot mark the page as loading again.
        if (event.total > 0 && event.total > event.current && time < System.currentTimeMillis() - 100) {
        	pageLoading = true;
        }
    }
	
    /* (non-Javadoc)
     * @see org.eclipse.swt.browser.ProgressListener#completed(org.eclipse.swt.browser.ProgressEvent)
     */
    public void completed(ProgressEvent event) {
    	time = System.currentTimeMillis();
        pageLoading = false;
    }

    public boolean isPageLoading() {
    	return pageLoading;
    }
}
