/*
 * Carries a browser view and a URL to a UI-thread invocation whose invoke sets the URL on the view
 * and returns null.
 */
package com.zendanix.edge.platform.core.common.handlers;

import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.core.ui.views.IBrowserView;

public class UrlSetter extends UiThreadInvoker<Object> {
	private IBrowserView view;
	private String url;
	
	public UrlSetter(IBrowserView view, String url) {
		this.view = view;
		this.url = url;
	}
	
	protected Object invoke() {
		view.setUrl(url);
		return null;
	}
}
