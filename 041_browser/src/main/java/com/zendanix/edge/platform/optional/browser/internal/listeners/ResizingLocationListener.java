package com.zendanix.edge.platform.optional.browser.internal.listeners;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

/**
 * Listener used in case of resizing
 *
 */
public class ResizingLocationListener implements LocationListener {

	/* (non-Javadoc)
	 * @see org.eclipse.swt.browser.LocationListener#changed(org.eclipse.swt.browser.LocationEvent)
	 */
	public void changed(LocationEvent event) {
		Browser browser = (Browser) event.getSource();
		// The override must be installed first, so the resize script below calls it and navigates
		// to a command URL instead of resizing the window.
		browser.execute(invokeAdditionalJavaScriptForResize());
		browser.execute(prepareResizingJavaScript());	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.browser.LocationListener#changing(org.eclipse.swt.browser.LocationEvent)
	 */
	public void changing(LocationEvent event) {
	}

	
	/**
	 * Verifies if height and width are defined and executes javascript code to resize current window. 
	 * 
	 * @return javascript code 
	 */
	private String prepareResizingJavaScript() {
		StringBuilder builder = new StringBuilder();
		//javascript building
		builder.append( "if(typeof(width) != 'undefined' && typeof(height) != 'undefined')" ); //$NON-NLS-1$
		builder.append( "{" ); //$NON-NLS-1$
		builder.append( "window.resizeTo(width, height);" ); //$NON-NLS-1$
		builder.append( "}" ); //$NON-NLS-1$
		return builder.toString();
	}

	
	/**
	 * Builds a replacement for the JavaScript function "resizeTo" that reports
	 * the requested size through a command URL.
	 * 
	 * @return javascript function code
	 */
	private String invokeAdditionalJavaScriptForResize() {
		StringBuilder builder = new StringBuilder();
		builder.append("window.resizeTo = function(varX, varY) {"); //$NON-NLS-1$
		builder.append("window.location = \"command://resizeTo:\" + varX + \",\" + varY; }"); //$NON-NLS-1$
		return builder.toString();
	}
}
