package com.zendanix.edge.platform.optional.instrumentation.domain.common.events;

/**
 * 
 * Interface for a string event
 * 
 */
public interface IStringEvent {

}
