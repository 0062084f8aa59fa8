/*
 * Levels ordered from everything to nothing, named as java.util.logging names them.
 */
package com.zendanix.edge.platform.core.logging.types;

/**
 * Log levels of the logging framework. The names equal the java.util.logging level names, as
 * targets convert them by name.
 */
public enum Level {
	ALL,
	FINEST,
	FINER,
	FINE,
	CONFIG,
	INFO,
	WARNING,
	SEVERE,
	OFF;
}
