/*
 * Starts the REST2SG bundle: it publishes the running instance statically, then registers a
 * Rest2SgConnectorErrorReporter in the workflow error reporter registry under the connector
 * service's name.
 */
package com.zendanix.edge.cf.rest2sg.internal;

import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.rest2sg.connector.Rest2SgConnectorErrorReporter;
import com.zendanix.edge.cf.rest2sg.external.Rest2SgService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * OSGi activator for the REST2SG bundle. It keeps a static reference so that the classes the
 * framework creates, such as Rest2SgConnector, can reach bundle services.
 */
public class Activator extends AbstractEdgeBaseNonUIPlugin {

	private static Activator instance;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// Set before the registry lookup, so code reached during the registration can already get
		// the instance.
		instance = this;

		// Registers the reporter under the flow name, the name Rest2SgServiceClient sends to.
		IWorkflowServiceErrorReporterRegistry workflowServiceErrorReporterRegistry = getServiceReference(
				IWorkflowServiceErrorReporterRegistry.class);
		workflowServiceErrorReporterRegistry.add(Rest2SgService.REST_2SG_CONNECTOR.getName(),
				new Rest2SgConnectorErrorReporter());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared after super.stop, so getInstance still returns this while the base stop runs.
		instance = null;
	}

	public static Activator getInstance() {
		return instance;
	}
}
