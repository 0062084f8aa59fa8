/*
 * Holds the bundle's user-visible strings as public static fields. When the class is first loaded,
 * the static block passes the base name "messages" and this class to the inherited
 * initializeMessages, before any field is read.
 */
package com.zendanix.edge.platform.core.common.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public final class Messages extends EdgeNLS {
	private static final String MESSAGES_FILE_NAME = "messages";

	public static String app_name;
	public static String common_error_dialog_title;
	public static String common_error_dialog_message;
	public static String common_error_status_message;
	public static String common_validator_cannotbeempty;
	public static String common_validator_hastobeset;
	public static String common_validator_mustbepositiveinteger;
	public static String common_validator_mustbepositivedecimal;
	public static String error_solution;
	public static String preferences_dialog_title;
	public static String pref_restart_needed_title;
	public static String pref_restart_needed_body;
	public static String pref_restart_needed_body_short;

	static {
		// initialize resource bundle
		initializeMessages(MESSAGES_FILE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}

}
