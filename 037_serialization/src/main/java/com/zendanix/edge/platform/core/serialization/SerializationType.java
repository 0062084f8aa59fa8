/*
 * Chooses which text format a serialization call reads or writes.
 */
package com.zendanix.edge.platform.core.serialization;

public enum SerializationType {
	JSON,
	XML
}
