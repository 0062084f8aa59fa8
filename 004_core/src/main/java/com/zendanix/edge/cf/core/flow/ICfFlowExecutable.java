/*
 * Contract for a flow that runs a service context and reports a status.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;

public interface ICfFlowExecutable {
	
	public ServiceStatus execute(IServiceContext context);

}
