/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services.common;

public interface IFinalMessage {
}
