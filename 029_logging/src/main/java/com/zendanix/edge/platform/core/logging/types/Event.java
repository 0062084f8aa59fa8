package com.zendanix.edge.platform.core.logging.types;

/**
 * Event type of the logger service.
 */
public enum Event {
	/**
	 * Records are written only when their level is enabled.
	 */
	LOCAL_LOG;
}
