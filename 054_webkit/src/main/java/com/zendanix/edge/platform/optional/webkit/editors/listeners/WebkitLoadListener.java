/*
 * Load listener that inherits all callbacks unchanged from LoadListenerAdapter.
 */
package com.zendanix.edge.platform.optional.webkit.editors.listeners;

import com.zendanix.edge.platform.optional.jxbrowser.chromium.LoadListenerAdapter;

public class WebkitLoadListener extends LoadListenerAdapter {
	
}
