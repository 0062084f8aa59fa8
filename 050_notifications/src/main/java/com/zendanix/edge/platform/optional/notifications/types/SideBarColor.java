package com.zendanix.edge.platform.optional.notifications.types;

/**
 * Each color stands for a message severity, as commented below.
 */
public enum SideBarColor{
	/**
	 * Information message
	 */
	GREEN,
	/**
	 * Warning message
	 */
	YELLOW,
	/**
	 * Error message
	 */
	RED
}
