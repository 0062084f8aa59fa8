/*
 * Runs an SWS service call between two locking steps and reports each request to instrumentation
 * first. The constructor builds three executors from the factory and chains them: lock leads to
 * the SWS step on success, and the SWS step leads to unlock on either success or error. The lock
 * executor is set as the flow's entry point. Execute emits a request-send event built from the
 * request's action, payload version, web module and requestor bundle, then hands control to the
 * inherited flow execution.
 */
package com.zendanix.edge.cf.sws.flow;

import com.zendanix.edge.cf.common.utilities.WebServicesEventInstrumentation;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.AbstractCfFlow;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.internal.data.SWSRequestExt;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;

import java.util.Objects;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.w3c.dom.Node;

public class CfSwsFlow extends AbstractCfFlow {

	public CfSwsFlow() {
		this(new PublicServiceExecutorFactory());
	}

	public CfSwsFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
		super("com.zendanix.edge.cf.sws.SWS");
		// The locking service is created twice, so the lock and unlock steps are separate executor
		// nodes, each with its own transitions.
		CfFlowExecutor lock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));
		CfFlowExecutor sws = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.sws.service.SWS"));
		CfFlowExecutor unlock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));
		lock.setTransition(ServiceStatus.SUCCESS, sws);
		sws.setTransition(ServiceStatus.SUCCESS, unlock);
		// Routing ERROR to unlock as well as SUCCESS means the lock is still released after a
		// failed SWS call.
		sws.setTransition(ServiceStatus.ERROR, unlock);
		setExecutor(lock);
	}

	@Override
	public ServiceStatus execute(IServiceContext context) {
		// The event is sent before the flow runs, so it is emitted even when locking or the
		// service call later fails.
		sendInstrumentationEvent(context);
		return super.execute(context);
	}

	protected void sendInstrumentationEvent(IServiceContext context) {

		Object request = context.getRequest();
		// Only SWS requests with a payload are instrumented; any other request skips the event (the
		// connector reports a missing payload).
		if(!(request instanceof SWSRequest) || ((SWSRequest) request).getPayload() == null) return;

		// The requestor's bundle feeds both the red app id lookup and the event itself.
		Bundle bundle = Activator.getDefault().getCfBundleRegistry().getBundle(context.getRequestorId());

		SWSRequest  swsRequest = ((SWSRequest)  context.getRequest());

		// Takes the lower-case "version" attribute of the payload's first element child before "Version",
		// and uses "n/a" when neither attribute exists.
		Node root = swsRequest.getPayload().getFirstChild();
		// Skips leading non-element children such as whitespace text or comments; for example, a
		// payload holding whitespace then an element with Version="2" yields version "2".
		while (root != null && root.getNodeType() != Node.ELEMENT_NODE) {
			root = root.getNextSibling();
		}
		String version = root == null ? "n/a" : Stream.of("version","Version")
				.map(root.getAttributes()::getNamedItem)
				.filter(Objects::nonNull)
				.map(Node::getNodeValue)
				.findFirst().orElse("n/a");

		// Plain SWSRequest objects report "n/a"; for SWSRequestExt the stored web module is passed
		// through as is, even when it was never set.
		String web_module = "n/a";
		if (swsRequest instanceof SWSRequestExt) {
			SWSRequestExt swsRequestExt = (SWSRequestExt) swsRequest;
			web_module = swsRequestExt.getWebModule();
		}
		String redappid = RegistryHelper.getRedAppId(bundle);

		IBAInstrumenationEventHandler baEventHandler;
		// The handler is looked up from the bundle activator on every call rather than cached.
		baEventHandler = (IBAInstrumenationEventHandler)
				com.zendanix.edge.cf.sws.Activator.getInstance()
				.getServiceReference(IBAInstrumenationEventHandler.class);

		baEventHandler.handleEvent(EventTypes.ON_REQUEST_SEND, WebServicesEventInstrumentation
				.prepareInstrumentationEvent(redappid, bundle, swsRequest.getAction(), version, web_module),
				"USG_API.REQUEST");
	}
}
