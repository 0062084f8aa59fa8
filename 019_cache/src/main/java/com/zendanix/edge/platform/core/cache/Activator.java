/*
 * Manages the bundle's lifecycle and gives the cache access to the logger and config services. On
 * start it records itself as the shared instance and opens a service tracker for each service; the
 * getters return whatever service the trackers currently hold, so they rely on start having run
 * first.
 */
package com.zendanix.edge.platform.core.cache;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator {
	
	private static final String LOGGER_SERVICE = ILoggerService.class.getName();
	private static final String CONFIG_SERVICE = IConfigService.class.getName();

	private static ILoggerService logger;
	
	private ServiceTracker loggerServiceTracker;
	private ServiceTracker configServiceTracker;

	// The shared instance
	private static Activator instance;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Assigned before anything else so getDefault returns this started activator instead of
		// creating an unstarted one.
		instance = this;
		loggerServiceTracker = new ServiceTracker(context, LOGGER_SERVICE,
				null);
		loggerServiceTracker.open();
		configServiceTracker = new ServiceTracker(context, CONFIG_SERVICE,
				null);
		configServiceTracker.open();

		// Kept in a static field for use in stop; if no logger service is registered at start, it
		// is null and the lifecycle messages are skipped.
		logger = getLoggerService();
		if (logger != null) {
			logger.info("Cache (" + getBundleVersion(context) + ") plug-in starting");

			logger.info("Cache (" + getBundleVersion(context) + ") plug-in started");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		loggerServiceTracker.close();
		if (logger != null) {
			logger.info("Cache (" + getBundleVersion(context) + ") plug-in stopped");
		}

	}

	/**
	 * Returns the shared instance
	 *  
	 * @return the shared instance
 	 */
	public static Activator getDefault() {
		if (instance == null) {
			// An instance created here has no trackers until start is called on it.
			instance = new Activator();
		}
		return instance;
	}

	/**
	 * Reads the Bundle-Version manifest header for the log messages.
	 */
	private String getBundleVersion(BundleContext context) {
		return (String) (context.getBundle().getHeaders().get(
				Constants.BUNDLE_VERSION));
	}
	

	public ILoggerService getLoggerService() {
		return (ILoggerService) loggerServiceTracker.getService();
	}
	
	public IConfigService getConfigService() {
		return (IConfigService) configServiceTracker.getService();
	}
}
