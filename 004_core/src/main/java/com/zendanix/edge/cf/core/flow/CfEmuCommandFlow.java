/*
 * Flow named EMU_COMMAND that runs one ConflictResolutionServiceExecutor. The second constructor
 * lets a caller supply that executor, and the no-argument one creates a fresh one.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.core.components.ConflictResolutionServiceExecutor;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;

public class CfEmuCommandFlow extends AbstractCfFlow {
	
	// Constructors -----------------------------------------------------------
	
	public CfEmuCommandFlow() {
		this(new ConflictResolutionServiceExecutor());
	}
	
	@SuppressWarnings("nls")
	public CfEmuCommandFlow(ConflictResolutionServiceExecutor serviceExecutor) {
		super("EMU_COMMAND");
		setExecutor(new CfFlowExecutor(serviceExecutor));
	}
	
}
