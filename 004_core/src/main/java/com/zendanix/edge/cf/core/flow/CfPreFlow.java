/*
 * Builds pre_flow as a five-step chain of named public services: authentication, shutdown control,
 * authorization, flow control and the pre event generator. Each step links to the next only on
 * SUCCESS, and authentication is the entry executor passed to setExecutor.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.model.ServiceStatus;

@SuppressWarnings("nls")
public class CfPreFlow extends AbstractCfFlow {

	// Constructors -----------------------------------------------------------

	public CfPreFlow() {
		this(new PublicServiceExecutorFactory());
	}

	public CfPreFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
		super("pre_flow");

        CfFlowExecutor authentication = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.security.authentication.Authentication"));
        CfFlowExecutor shutdown = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.shutdown.ShutdownControl"));
        CfFlowExecutor authorization = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.security.authorization.Authorization"));
        // Unlike event_posting, this chain uses the general Authorization service and adds a
        // FlowControl step before event generation.
        CfFlowExecutor flowControl = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.stats.FlowControl"));
        CfFlowExecutor preTxnEventPublisher = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.emu.event.PreGenerator"));

		authentication.setTransition(ServiceStatus.SUCCESS, shutdown);
		shutdown.setTransition(ServiceStatus.SUCCESS, authorization);
		authorization.setTransition(ServiceStatus.SUCCESS, flowControl);
		flowControl.setTransition(ServiceStatus.SUCCESS, preTxnEventPublisher);

		// The entry must be the first link, because the later executors are held only through the
		// transitions set above.
		setExecutor(authentication);
	}

}
