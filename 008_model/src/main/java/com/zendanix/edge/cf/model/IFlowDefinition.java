/*
 * Exposes a flow definition as one string.
 */
package com.zendanix.edge.cf.model;

public interface IFlowDefinition {
	String getFlowDefinition();
}
