/*
 * Declares four notification priority levels; ordinal order runs LOW to CRITICAL.
 */
package com.zendanix.edge.platform.optional.notifications.types;

public enum Priority{
	LOW,
	NORMAL,
	HIGH,
	CRITICAL
 }
