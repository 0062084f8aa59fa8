/*
 * Builds the event_posting flow as a chain of five executors, each wrapping a
 * PublicServiceExecutor fixed to one registered service name: authentication, shutdown control,
 * event authorization, posting and event propagation monitoring. Each step has only a SUCCESS
 * transition to the next, and authentication is set as the entry executor.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.model.ServiceStatus;

@SuppressWarnings("nls")
public class CfEventPostingFlow extends AbstractCfFlow {

	// Constructors ---------------------------------------------------------

	public CfEventPostingFlow() {
        this(new PublicServiceExecutorFactory());
	}

	public CfEventPostingFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
		super("event_posting");

        // With a preset service name, PublicServiceExecutor looks up that name with no action code
        // and skips its masking and timing steps around the service.
        CfFlowExecutor authentication = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.security.authentication.Authentication"));
        CfFlowExecutor shutdown = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.shutdown.ShutdownControl"));
        CfFlowExecutor authorization = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.security.authorization.EventAuthorization"));
        CfFlowExecutor eventPosting = new CfFlowExecutor(serviceExecutorFactory.create(
        		"com.zendanix.edge.cf.event.Posting"));
        CfFlowExecutor monitoring = new CfFlowExecutor(serviceExecutorFactory.create(
                "com.zendanix.edge.cf.monitoring.EventPropagation"));

		authentication.setTransition(ServiceStatus.SUCCESS, shutdown);
		shutdown.setTransition(ServiceStatus.SUCCESS, authorization);
		authorization.setTransition(ServiceStatus.SUCCESS, eventPosting);
		eventPosting.setTransition(ServiceStatus.SUCCESS, monitoring);

		setExecutor(authentication);
	}
}
