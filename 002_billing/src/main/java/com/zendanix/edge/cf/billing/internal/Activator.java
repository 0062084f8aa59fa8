/*
 * On start it keeps the instance and the logger service in fields, registers a
 * BillingServiceErrorReporter in the workflow error reporter registry under the billing service's
 * context name, and logs the bundle's name and version. stop clears the instance. getLogger goes
 * through that instance, so it only works between start and stop.
 */
package com.zendanix.edge.cf.billing.internal;

import com.zendanix.edge.cf.billing.service.BillingServiceErrorReporter;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;

/**
 * Activator of the billing part: adds the billing error reporter to the workflow error reporters
 * and gives the billing service its logger.
 */
public class Activator extends AbstractEdgeBaseNonUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.billing"; //$NON-NLS-1$

	/** Context name of the billing service, as BillingServiceClient names it. */
	private static final String BILLING_SERVICE = "com.zendanix.edge.cf.billing.BillingService"; //$NON-NLS-1$

	private static Activator plugin;

	private ILoggerService logger;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Fetched first, since the log line at the end of start uses it.
		logger = getServiceReference(ILoggerService.class);
		// The reporter is stored under the billing service's context name, the key it is found by.
		getServiceReference(IWorkflowServiceErrorReporterRegistry.class).add(BILLING_SERVICE,
				new BillingServiceErrorReporter());
		logger.info(getBundle().getSymbolicName() + " plug-in (" + getBundle().getVersion() + ") started");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Once cleared, getDefault returns null, and getLogger must not be called until the next
		// start.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @return the logger service of the running plug-in
	 */
	public static ILoggerService getLogger() {
		// Throws NullPointerException when the plug-in is not started.
		return plugin.logger;
	}
}
