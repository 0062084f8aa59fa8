package com.zendanix.edge.platform.optional.instrumentation.domain.common.events;

/**
 * 
 * Common event interface
 * 
 */
public interface IBaseEvent {

}
