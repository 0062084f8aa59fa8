/*
 * Starts and stops the domain bundle under OSGi. start opens a tracker on the logger service,
 * records this activator as the shared static instance, fetches the logger and logs the bundle
 * version. stop clears the instance, closes the tracker and logs once more. getDefault and
 * getLoggerService expose that state to other classes.
 */
package com.zendanix.edge.platform.core.domain;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {
	public static final String ID = "com.zendanix.edge.platform.core.domain";
	private static final String LOGGER_SERVICE = ILoggerService.class.getName();
	/**
	 * Logger fetched once in start and reused by stop, so stop can still log after the tracker has
	 * been closed.
	 */
	private static ILoggerService logger;
	private static Activator instance;
	private ServiceTracker loggerServiceTracker;

	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		loggerServiceTracker = new ServiceTracker(context, LOGGER_SERVICE, null);
		loggerServiceTracker.open();
		instance = this;
		// The tracker must already be open here, because getLoggerService reads the tracker's
		// current service.
		logger = getLoggerService();
		logger.info("Sabre Domain Model plug-in (" + getBundleVersion(context) + ") starting");
		logger.info("Sabre Domain Model plug-in (" + getBundleVersion(context) + ") started");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		loggerServiceTracker.close();
		logger.info("Sabre Domain Model plug-in (" + getBundleVersion(context) + ") stopped");
	}

	/**
	 * Returns the instance
	 * 
	 * @return Activator
	 */
	public static Activator getDefault() {
		return instance;
	}

	/**
	 * Get Logger Service
	 * 
	 * @return ILoggerService
	 */
	public ILoggerService getLoggerService() {
		return (ILoggerService) loggerServiceTracker.getService();
	}

	/**
	 * Get Bundle Version
	 * 
	 * @param context
	 *            BundleContext
	 * @return Bundle Version
	 */
	private String getBundleVersion(BundleContext context) {
		// Reads the Bundle-Version header from the bundle manifest for the log messages.
		return (String) context.getBundle().getHeaders().get("Bundle-Version");
	}
	
}
