package com.zendanix.edge.cf.sso.internal;

import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.sso.client.SsoServiceClient;
import com.zendanix.edge.cf.sso.service.SsoServiceErrorReporter;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractEdgeBaseNonUIPlugin {

	private static Activator instance;
	private BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault is null before start and after stop; SsoService and AgentParametersFetcher
		// dereference it without a check.
		instance = this;
		this.context = context;
		
		// Registers the SSO error reporter under the service name SsoServiceClient calls, by which
		// the runtime looks it up.
		IWorkflowServiceErrorReporterRegistry workflowServiceErrorReporterRegistry = (IWorkflowServiceErrorReporterRegistry) getServiceReference(IWorkflowServiceErrorReporterRegistry.class);
		workflowServiceErrorReporterRegistry.add(SsoServiceClient.SERVICE_NAME, new SsoServiceErrorReporter());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Clears references before super.stop, the reverse of start.
		this.context = null;
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns a reference to the default instance of a given activator
	 * 
	 * @return an activator
	 */
	public static Activator getDefault() {
		return instance;
	}

	public BundleContext getContext() {
		return context;
	}
}
