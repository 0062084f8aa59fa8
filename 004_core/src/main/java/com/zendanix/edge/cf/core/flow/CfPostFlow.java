/*
 * Builds post_flow as two steps, service usage statistics and then the post event generator,
 * linked by a SUCCESS transition, with the statistics step as the entry.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.model.ServiceStatus;

@SuppressWarnings("nls")
public class CfPostFlow extends AbstractCfFlow {

	// Constructors -----------------------------------------------------------

	public CfPostFlow() {
		this(new PublicServiceExecutorFactory());
	}

	public CfPostFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
		super("post_flow");

        CfFlowExecutor serviceUsageStatistics = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.monitoring.ServiceUsage"));
        CfFlowExecutor postTxnEventPublisher = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.emu.event.PostGenerator"));

		// The publisher step gets no transition of its own, which makes it the last link set here.
		serviceUsageStatistics.setTransition(ServiceStatus.SUCCESS, postTxnEventPublisher);

		setExecutor(serviceUsageStatistics);
	}

}
