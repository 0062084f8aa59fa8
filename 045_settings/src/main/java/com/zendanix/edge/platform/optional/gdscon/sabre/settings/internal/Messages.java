/*
 * Holds the localized texts for the connection preference page. Before any field is read, the
 * static block passes the messages base name and this class to EdgeNLS.initializeMessages. Nothing
 * here assigns the public static String fields; they are left for that initialization to fill, and
 * the private constructor prevents instances.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public final class Messages extends EdgeNLS {
	private static final String MESSAGES_FILE_NAME = "messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		initializeMessages(MESSAGES_FILE_NAME, Messages.class);
	}

	public static String pref_lniata_group;
	public static String pref_connection;
	public static String pref_connection_group;
	public static String pref_connection_private;	
	public static String pref_connection_private_hint;
	public static String pref_connection_scvpn;
	public static String pref_connection_sslvpn_hint;
	public static String pref_connection_lniata;
	public static String pref_connection_lniata_hint;
	public static String pref_connection_fixed_ta;
	public static String pref_connection_fixed_ta_hint;
	public static String pref_connection_pooled_ta;
	public static String pref_connection_pooled_ta_hint;
	public static String pref_connection_pool_name;
	public static String pref_connection_warning_wrong_lniata_title;
	public static String pref_connection_warning_wrong_lniata_body;

	private Messages() {
	}
}
