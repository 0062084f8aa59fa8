/*
 * Declares a single send operation that returns an int result.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.rest.services;

public interface IEdapClient {
    int sendMessage();
}
