/*
 * Registers as default_flow and runs a single PublicServiceExecutor. The no-argument constructor
 * gives it no service name, so lookups use the context name and action code.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutor;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;

public class CfDefaultFlow extends AbstractCfFlow {
	
	// Constructors -----------------------------------------------------------
	
	public CfDefaultFlow() {
		this(new PublicServiceExecutor());
	}
	
	@SuppressWarnings("nls")
	public CfDefaultFlow(PublicServiceExecutor serviceExecutor) {
		super("default_flow");
		setExecutor(new CfFlowExecutor(serviceExecutor));
	}
	
}
