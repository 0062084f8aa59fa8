/*
 * Starts and stops the bundle. On start it keeps itself as the shared instance, creates a
 * MetricsDataService and publishes it in the OSGi registry under the IMetricsDataService interface
 * name. On stop it withdraws that registration and clears the instance.
 */
package com.zendanix.edge.platform.core.metrics.internal;

import com.zendanix.edge.platform.core.metrics.services.IMetricsDataService;
import com.zendanix.edge.platform.core.metrics.services.impl.MetricsDataService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Plugin activator for this metrics plugin
 *
 */
public class Activator extends Plugin {

	public static final String ID = "com.zendanix.edge.platform.core.metrics";

	private static Activator instance = null;

	private ServiceRegistration serviceRegistration;
	private IMetricsDataService metricsService;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
		metricsService = new MetricsDataService();
		// The registration handle is kept so that stop can unregister exactly this service object;
		// the null argument publishes it without service properties.
		serviceRegistration = context.registerService(IMetricsDataService.class.getName(), metricsService, null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		serviceRegistration.unregister();
		instance = null;
		super.stop(context);
	}

	/**
	 * Return the plugins single instance
	 *
	 * @return single instance of the activator
	 */
	public static Activator getDefault() {
		return instance;
	}
}
