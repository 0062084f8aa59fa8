/*
 * Maps flow names to executable flows, and the first registration of a name wins. A later
 * registration of the same name is logged and does not replace the stored flow. get returns null
 * for unknown names. setLoggerService must be called before any duplicate is registered, because
 * the duplicate path writes to that logger.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.flow.ICfFlowExecutable;
import com.zendanix.edge.cf.model.ResourceExistsException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.HashMap;
import java.util.Map;

public class CfFlowRegistry  implements ICfFlowRegistry {
	private Map<String, ICfFlowExecutable> registry;
	private ILoggerService logger;
	
	public CfFlowRegistry() {
		registry = new HashMap<String, ICfFlowExecutable>();
	}
	
	public void setLoggerService(ILoggerService logger) {
		this.logger = logger;
	}
	
	@Override
	public void register(String flowName, ICfFlowExecutable flow) {
		if(!registry.containsKey(flowName)) {
			registry.put(flowName, flow);
		}else {
			// The duplicate name is the single message parameter for error code BUS005. The
			// exception is only logged and never thrown, so the caller sees no failure.
			String[] params = new String[1];
			params[0] = flowName;
			com.zendanix.edge.cf.model.element.error.Error error = new com.zendanix.edge.cf.model.element.error.Error("BUS005",
					params, CfFlowRegistry.class);
			ResourceExistsException e = new ResourceExistsException(error);
			String message = Messages.registering_workflow_error;
			logger.warning(Messages.bind(message, flowName), e);
		}
	}

	@Override
	public ICfFlowExecutable get(String flowName) {
		return this.registry.get(flowName);
	}
}
