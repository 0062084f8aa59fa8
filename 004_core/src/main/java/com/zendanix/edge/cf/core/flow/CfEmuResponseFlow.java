/*
 * Flow named EMU_RESPONSE that runs one ConflictResolutionServiceExecutor, either supplied by the
 * caller or created fresh by the no-argument constructor.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.core.components.ConflictResolutionServiceExecutor;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;

public class CfEmuResponseFlow extends AbstractCfFlow {
	
	// Constructors -----------------------------------------------------------
	
	public CfEmuResponseFlow() {
		this(new ConflictResolutionServiceExecutor());
	}
	
	@SuppressWarnings("nls")
	public CfEmuResponseFlow(ConflictResolutionServiceExecutor serviceExecutor) {
		super("EMU_RESPONSE");
		setExecutor(new CfFlowExecutor(serviceExecutor));
	}
	
}
