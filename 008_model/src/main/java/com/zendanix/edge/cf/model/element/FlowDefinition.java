/*
 * Holds a flow definition string set through setFlowDefiniton and returned unchanged by
 * getFlowDefinition.
 */
package com.zendanix.edge.cf.model.element;

import com.zendanix.edge.cf.model.IFlowDefinition;

public class FlowDefinition implements IFlowDefinition {
	String flowDeinition;
	@Override
	public String getFlowDefinition() {
		return flowDeinition;
	}

	public void setFlowDefiniton(final String definition) {
		flowDeinition = definition;
	}
}
