package com.zendanix.edge.platform.core.wizard.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public final class Messages extends EdgeNLS {

	private static final String MESSAGES_FILE_NAME = "messages";

	/**
	 * Filled in by the static initializer and used as the wizard window title.
	 */
	public static String app_name;

	static {
		// initialize resource bundle
		initializeMessages(MESSAGES_FILE_NAME, Messages.class);
	}

	private Messages() {
	}
}
