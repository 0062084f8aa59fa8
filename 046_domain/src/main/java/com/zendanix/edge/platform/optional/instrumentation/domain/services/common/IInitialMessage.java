/*
 * Declares a method-free interface that serves purely as a marker type.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services.common;

public interface IInitialMessage {
}
