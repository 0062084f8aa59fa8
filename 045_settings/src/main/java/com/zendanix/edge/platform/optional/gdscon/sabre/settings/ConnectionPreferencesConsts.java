package com.zendanix.edge.platform.optional.gdscon.sabre.settings;

/**
 * Keys and values for this plug-in's preference store. TA_TYPE_KEY holds TA_TYPE_FIXED or
 * TA_TYPE_POOLED.
 */
public interface ConnectionPreferencesConsts {
	public static final String TA_TYPE_KEY = "__ta_type"; //$NON-NLS-1$
	public static final String TA_TYPE_FIXED="__fixed_ta";//$NON-NLS-1$
	public static final String TA_TYPE_POOLED="__pooled_ta";//$NON-NLS-1$

	public static final String LNIATA_KEY = "__lniata"; //$NON-NLS-1$
	public static final String POOL_NAME_KEY ="__pool_name"; //$NON-NLS-1$

	// Preference of ta share support.
	public static final String TA_SHARE_KEY = "__ta_share"; //$NON-NLS-1$
	// Old key of ta share.
	public static final String TA_SHARE_OLD_KEY = "__ta_share_old"; //$NON-NLS-1$

	/**
	 * Values of TA_SHARE_KEY. Only TA_SHARE_ENABLED counts as enabled, so any other value disables
	 * JNI deployment.
	 */
	public static final String TA_SHARE_ENABLED = "__ta_share_enabled"; //$NON-NLS-1$
	public static final String TA_SHARE_DISABLED = "__ta_share_disabled"; //$NON-NLS-1$

	public static final String TA_SHARE_NONE = "None"; //$NON-NLS-1$
	public static final String TA_SHARE_JAVA = "Java"; //$NON-NLS-1$
	public static final String TA_SHARE_LEGACY = "Legacy"; //$NON-NLS-1$

	// Use legacy JCSAPI TA share
	public static final String JCSAPI_LEGACY = "__jcsapi_legacy"; //$NON-NLS-1$
	public static final String JCSAPI_LEGACY_OLD = "__jcsapi_legacy_old"; //$NON-NLS-1$
	
	public static final String CONN_TYPE_KEY = "__conn_type"; //$NON-NLS-1$
	public static final String CONN_TYPE_OLD_KEY = "__conn_type_old";//$NON-NLS-1$
	public static final String CONN_TYPE_SSLVPN = "__conn_type_sslvpn"; //$NON-NLS-1$
	public static final String CONN_TYPE_PRIVATE = "__conn_type_private"; //$NON-NLS-1$
	/**
	 * Stored as a boolean by storeAlwaysCheckSabservShortcut. An unset key reads as false.
	 */
	public static final String ALWAYS_CHECK_SABSERV_SHORTCUT = "__always_check_sabserv_shortcut"; //$NON-NLS-1$

	public static final String TERMINAL_SERVICES="__terminal_services";//$NON-NLS-1$
	public static final String PORT="__port";//$NON-NLS-1$
	
	/**
	 * When a sticky LNIATA is set, this value is uploaded in place of TA_TYPE_KEY.
	 */
	public static final String TA_TYPE_PREV_KEY = "__ta_type_previous"; //$NON-NLS-1$
}
