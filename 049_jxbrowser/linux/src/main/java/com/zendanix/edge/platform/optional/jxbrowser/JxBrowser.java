/*
 * Linux version of the engine settings: hardware-accelerated rendering is the default and no
 * platform workarounds are applied. Both methods are static, and the private constructor blocks
 * instances.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.teamdev.jxbrowser.engine.RenderingMode;

/**
 * The Linux implementation that the libs bundle's placeholder of the same name stands for: its
 * host puts this fragment's classes before its own.
 */
public class JxBrowser {

	private JxBrowser() {
	}

	/**
	 * @return default engine type {@link RenderingMode}: hardware accelerated on Linux
	 */
	public static RenderingMode geDefaultBrowserType() {
		return RenderingMode.HARDWARE_ACCELERATED;
	}

	/**
	 * Applies platform-specific workarounds: Linux needs none.
	 */
	public static void fixPlatformSpecificIssues() {
	}
}
