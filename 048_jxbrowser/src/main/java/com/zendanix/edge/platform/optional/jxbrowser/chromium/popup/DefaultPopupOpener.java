/*
 * Implements PopupOpener by adapting an AWT rectangle and an untyped browser object to JxBrowser
 * callback parameters, then running CustomOpenPopupCallback. targetName becomes the window title,
 * and the window uses the default bundle icon.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium.popup;

import com.zendanix.edge.platform.optional.jxbrowser.chromium.PopupOpener;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.ui.Rect;

import java.awt.Rectangle;

import org.eclipse.swt.widgets.Composite;

public class DefaultPopupOpener implements PopupOpener {

	private Composite parent;

	public DefaultPopupOpener(Composite parent) {
		this.parent = parent;
	}

	@Override
	public void openPopup(Object browserToInsert, Rectangle initialBounds, String url, String targetName) {
		OpenPopupCallback.Params jxParams = createJxCallbackParams(browserToInsert, initialBounds);
		CustomPopupParams customParams = new CustomPopupParams(targetName);
		// A fresh callback is built for each popup. on() only posts the window creation to the UI
		// thread and then returns.
		new CustomOpenPopupCallback(parent, customParams).on(jxParams);
	}

	private OpenPopupCallback.Params createJxCallbackParams(Object browserToInsert, Rectangle initialBounds) {
		return new OpenPopupCallback.Params() {
			@Override
			public Browser popupBrowser() {
				// The cast fails with ClassCastException when popupBrowser is called, if the
				// object is not a JxBrowser Browser.
				return (Browser) browserToInsert;
			}

			@Override
			public Rect initialBounds() {
				return Rect.of(initialBounds.x, initialBounds.y, initialBounds.width, initialBounds.height);
			}
		};
	}

}
