package com.zendanix.edge.platform.optional.jxbrowser;

import com.teamdev.jxbrowser.engine.RenderingMode;

/**
 * Placeholder that an OS-specific bundle fragment is expected to supply. Without such a fragment every method throws
 * an {@link IllegalStateException}. See {@link RenderingMode} for the engine types.
 */
public class JxBrowser {
	private static final String EXCEPTION_MESSAGE = "No JxBrowser implementation found - missing OS-specific bundle fragment.";

	private JxBrowser() {
	}

	/**
	 * @return default engine type {@link RenderingMode}
	 */
	public static RenderingMode geDefaultBrowserType() {
		// Always throws in this bundle; callers get a real engine type only from the OS-specific
		// fragment's version.
		throw new IllegalStateException(EXCEPTION_MESSAGE);
	}

	/**
	 * Applies platform-specific workarounds; only available from an OS-specific bundle fragment.
	 */
	public static void fixPlatformSpecificIssues() {
		// Same rule: no workaround runs without the fragment.
		throw new IllegalStateException(EXCEPTION_MESSAGE);
	}
}
