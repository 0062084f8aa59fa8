package com.zendanix.edge.platform.optional.browser.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * Helper class for building messages in any supported language.
 */
public final class Messages extends EdgeNLS {
	
	/**
	 * Base name of the bundle loaded once by the static block when the class is first used, before
	 * any message field can be read.
	 */
	private static final String MESSAGES_FILE_NAME = "messages"; // $NON-NLS-1$

	/*
	 * UI related messages
	 */
	public static String application_not_ready;
	public static String click_to_load_content;
	public static String browser_editor_incompatible_input;
	
	/**
	 * Initialization
	 */
	static {
		// initialize resource bundles
		initializeMessages(MESSAGES_FILE_NAME, Messages.class);
	}

	/** 
	 * Private constructor 
	 */
	private Messages() {
	}

}
