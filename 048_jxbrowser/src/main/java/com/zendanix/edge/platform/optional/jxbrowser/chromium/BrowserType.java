/*
 * Maps each browser type to the JxBrowser rendering mode returned by getOriginal.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.teamdev.jxbrowser.engine.RenderingMode;

public enum BrowserType {

	HARDWARE_ACCELERATED(RenderingMode.HARDWARE_ACCELERATED),

	OFF_SCREEN(RenderingMode.OFF_SCREEN),
	
	/**
	 * The deprecated names are aliases that map to the same two rendering modes as the first two
	 * constants.
	 */
	@Deprecated
	HEAVYWEIGHT(RenderingMode.HARDWARE_ACCELERATED),
	
	@Deprecated
	LIGHTWEIGHT(RenderingMode.OFF_SCREEN);

	BrowserType(RenderingMode type) {
		this.type = type;
	}

	RenderingMode getOriginal() {
		return this.type;
	}

	private RenderingMode type;
}
