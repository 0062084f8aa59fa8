/*
 * Declares a marker interface that has no methods of its own.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services.common;

public interface IRegularMessage {
}
