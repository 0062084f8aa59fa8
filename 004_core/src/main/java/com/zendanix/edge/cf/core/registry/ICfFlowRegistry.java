/*
 * Contract for registering an executable flow under a name and getting it back by that name.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.flow.ICfFlowExecutable;

public interface ICfFlowRegistry {

	void register(String flowName, ICfFlowExecutable flow);

	ICfFlowExecutable get(String flowName);

}
