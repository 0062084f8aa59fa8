/*
 * Defines the REST flow as a chain of service executors and records an instrumentation event
 * before each run. A decision service picks the path: on yes, the flow locks, calls the REST
 * service and then unlocks; on no, it calls the REST service directly. The event names the
 * requesting app and its bundle, uses the request's url as the action and, for extended requests,
 * adds the web module.
 */
package com.zendanix.edge.cf.rest2sg.flow;

import com.zendanix.edge.cf.common.utilities.WebServicesEventInstrumentation;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.AbstractCfFlow;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.cf.rest2sg.internal.data.Rest2SgRequestExt;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;

import org.osgi.framework.Bundle;

public class CfRest2SgFlow extends AbstractCfFlow {
	public CfRest2SgFlow() {
		this(new PublicServiceExecutorFactory());
	}
	
	public CfRest2SgFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
		super("com.zendanix.edge.cf.rest2sg.Rest2Sg");
		CfFlowExecutor flowService = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.rest2sg.service.FlowDecision"));
		CfFlowExecutor lock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));
		CfFlowExecutor rest2Sg = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.rest2sg.service.Rest2Sg"));
		// A second executor for the same service is used so that the no-lock path has no
		// transition to unlock, while the locked path does.
		CfFlowExecutor rest2SgNoLock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.rest2sg.service.Rest2Sg"));
		CfFlowExecutor unlock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));

		flowService.setTransition(ServiceStatus.DECISION_YES, lock);
		flowService.setTransition(ServiceStatus.DECISION_NO, rest2SgNoLock);
		lock.setTransition(ServiceStatus.SUCCESS, rest2Sg);
		rest2Sg.setTransition(ServiceStatus.SUCCESS, unlock);
		// Unlock follows both success and error of the locked call, so a failed call still reaches
		// the unlock step; the lock step has a transition only for SUCCESS.
		rest2Sg.setTransition(ServiceStatus.ERROR, unlock);

		this.setExecutor(flowService);
	}

	@Override
	public ServiceStatus execute(IServiceContext context) {
		// The event is sent before the flow runs, whatever status the flow later returns.
		sendInstrumentationEvent(context);
		return super.execute(context);
	}

	protected void sendInstrumentationEvent(IServiceContext context) {
		if (!(context.getRequest() instanceof  Rest2SgRequest)) {
			return;
		}
		Bundle bundle = Activator.getDefault().getCfBundleRegistry().getBundle(context.getRequestorId());
		Rest2SgRequest request = (Rest2SgRequest)context.getRequest();
		// Plain requests report "n/a" as the web module; only the extended request carries a real
		// one.
		String webModule = "n/a";
		if (request instanceof Rest2SgRequestExt) {
			webModule = ((Rest2SgRequestExt)request).getWebModule();
		}
		String redappid = RegistryHelper.getRedAppId(bundle);
		IBAInstrumenationEventHandler baEventHandler = com.zendanix.edge.cf.rest2sg.internal.Activator.getInstance()
				.getServiceReference(IBAInstrumenationEventHandler.class);
		baEventHandler.handleEvent(EventTypes.ON_REQUEST_SEND,
				WebServicesEventInstrumentation.prepareInstrumentationEvent(redappid, bundle, request.getAction(), "n/a", webModule),
				"2SG_API.REQUEST");
	}
}
