/*
 * Static-only holder of unlock messages, initialized from the messages resource when the class
 * first loads; no instances can be created.
 */
package com.zendanix.edge.cf.host.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public class Messages extends EdgeNLS {
	
	private static final String MESSAGES_FILE_NAME = "messages"; //$NON-NLS-1$
	
	static {
        initializeMessages(MESSAGES_FILE_NAME, Messages.class);
    }
	
	public static String unlock_success;
	public static String unlock_failure;

	private Messages() {
    }
}
