/*
 * Starts and stops the pub/sub bundle. Start opens a tracker for the logging service, takes the
 * logger from it, then creates the pub/sub service and registers it under the IPubSubService name.
 * Stop withdraws that registration and closes the tracker. The running activator sits in a static
 * field so other classes reach the service and logger through getDefault().
 */
package com.zendanix.edge.platform.core.pubsub;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.pubsub.impl.PubSubService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {
	private static final String LOGGER_SERVICE = ILoggerService.class.getName();
	private static final String PUBSUB_SERVICE = IPubSubService.class.getName();
	
	private static ILoggerService logger;
	private static Activator instance;
	private IPubSubService service;
	private ServiceRegistration serviceRegistration;
	private ServiceTracker loggerServiceTracker;
	
	public void start(BundleContext context) throws Exception {
		instance = this;
		
		loggerServiceTracker = new ServiceTracker(context, LOGGER_SERVICE, null);
		loggerServiceTracker.open();
		// Taken once; stop does not clear this static field, so stop's closing log line still uses
		// it.
		logger = getLoggerService();
		
		logger.info("Pub/Sub Framework (" + getBundleVersion(context)
				+ ") plug-in starting");
		
		service = new PubSubService();
		serviceRegistration = context.registerService(PUBSUB_SERVICE, service, null);
		
		logger.info("Pub/Sub Framework (" + getBundleVersion(context)
				+ ") plug-in started");
	}
	
	public void stop(BundleContext context) throws Exception {
		instance = null;

		serviceRegistration.unregister();
		loggerServiceTracker.close();

		logger.info("Pub/Sub Framework (" + getBundleVersion(context)
				+ ") plug-in stopped");
	}

	/**
	 * @return the shared instance of this bundle activator
	 */
	public static Activator getDefault() {
		// Between start and stop this returns the started activator; otherwise it creates an
		// unstarted one whose fields are unset.
		if (instance == null) instance = new Activator();
		return instance;
	}
	
	protected IPubSubService getPubSubService() {
		return service;
	}
	
	public ILoggerService getLoggerService() {
		return (ILoggerService) loggerServiceTracker.getService();
	}
	
	private String getBundleVersion(BundleContext context) {
		return (String) context.getBundle().getHeaders().get("Bundle-Version");
	}

}
