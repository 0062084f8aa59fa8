/*
 * Gives empty bodies for the three required LoadListener methods so subclasses override only what
 * they need.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

public class LoadListenerAdapter implements LoadListener {

	@Override
	public void onFinishLoadingFrame() {

	}

	@Override
	public void onStartLoadingFrame() {
	}

	@Override
	public void onFailLoadingFrame() {

	}

}
