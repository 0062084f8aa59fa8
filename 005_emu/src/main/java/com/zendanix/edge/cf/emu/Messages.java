/*
 * Localized strings; the static block fills the public fields from the messages bundle at class
 * load.
 */
package com.zendanix.edge.cf.emu;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public class Messages extends EdgeNLS
{
	private static final String MESSAGES_FILE_NAME = "messages";

	public static String emulator_access_provider_instantiation_error;

	static
	{
		initializeMessages(MESSAGES_FILE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
