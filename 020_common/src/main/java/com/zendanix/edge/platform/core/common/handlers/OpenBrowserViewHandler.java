package com.zendanix.edge.platform.core.common.handlers;

import com.zendanix.edge.platform.core.ui.handlers.OpenViewHandler;
import com.zendanix.edge.platform.core.ui.views.IBrowserView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IViewPart;

public class OpenBrowserViewHandler extends OpenViewHandler {

	/**
	 * The id of the Command parameter holding the URL to load.
	 */
	public static final String URL_PARAM = "url";
	
	/**
	 * The ID of the Browser Application extension point.  
	 */
	public static final String EXTENSION_POINT_NAME = "com.zendanix.edge.platform.core.ui.viewApp";

	/**
	 * Finds the URL param and sets it on the view.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Reads the "viewId" command parameter, which is a separate parameter from URL_PARAM.
		String viewId = event.getParameter("viewId");
		String url = event.getParameter(OpenBrowserViewHandler.URL_PARAM);
		
		OpenBrowserViewHandler.showView(viewId, url);
		
		return null;
	}
	
	/**
	 * Opens a view containing a browser widget with the specified URL.
	 * 
	 * @param viewId - The id of the view containing the browser. The convention is to have the same id as the browser application id
	 * @param url - The url to be used in the browser widget. Must have a fully-qualified URL with a protocol (e.g., http://www.google.com)
	 * @return the view part if successful, <code>null</code> otherwise
	 */
	public static IViewPart showView(String viewId, String url) {
		IViewPart view = OpenBrowserViewHandler.showView(viewId);
		
		// Views that are not browser views are returned without any URL handling.
		if (view instanceof IBrowserView) {
			IBrowserView browserView = (IBrowserView)view;
			
			// The URL is chosen in this order: the explicit url, then the view's current URL, then
			// browserURL from the extension point.
			if(url == null) {
				url = browserView.getUrl();
				
				if (url == null) {
					url = OpenBrowserViewHandler.retrieveURLFromExtensionPoint(viewId);
				}
			}
			
			// If every source is null, the view opens with whatever it already shows.
			if(url != null) {
				UrlSetter urlSetter = new UrlSetter(browserView, url);
				// The URL is applied asynchronously, so it may not be loaded yet when showView
				// returns.
				urlSetter.asyncExec();
			}
		}
		
		return view;
	}

	/**
	 * Retrieves the URL from the extension point using the view id.
	 * 
	 * @param viewId - The ID of the view which should contain the browser widget 
	 * 
	 * @return the URL associated with the extension point or null
	 */
	protected static String retrieveURLFromExtensionPoint(String viewId) {
		// Get the URL based on the view ID
		IConfigurationElement[] configurationElements;
		String url = null;
		
		// Get the URL to set on the browser widget
		IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(OpenBrowserViewHandler.EXTENSION_POINT_NAME);
		// If the extension point is not registered, this returns null.
		if (extension != null) {
			configurationElements = extension.getConfigurationElements();
			for (IConfigurationElement element : configurationElements) {
				// The first matching element wins, so any later entries for the same viewId are
				// ignored.
				if (viewId.equals(element.getAttribute("viewId"))) {
					url = element.getAttribute("browserURL");
					break;
				}
			}
		}
		
		return url;
	}
}
