package com.zendanix.edge.platform.optional.instrumentation.domain.common.events;

/**
 * 
 * Interface for an input field
 * 
 */
public interface IInputField {

}
