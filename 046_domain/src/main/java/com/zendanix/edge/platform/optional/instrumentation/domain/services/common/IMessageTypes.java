/*
 * Declares an empty interface with no members, acting only as a marker type.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services.common;

public interface IMessageTypes {
}
