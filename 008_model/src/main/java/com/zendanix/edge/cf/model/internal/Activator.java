/*
 * Runs the plug-in lifecycle: start stores this instance in a static field that getDefault
 * returns, and stop clears it, so getDefault gives null before start and after stop. The logger
 * service is found through an OSGi service tracker that is created and opened on the first
 * request, then reused; start writes a startup line only when a logger is available.
 */
package com.zendanix.edge.cf.model.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends Plugin {

	/**
	 * Plugin ID.
	 */
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.core";

	private ServiceTracker loggerServiceTracker;

	private static Activator plugin;

	private static final String LOGGER_SERVICE = ILoggerService.class.getName();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		ILoggerService logger = getLoggerService();
		if (logger != null) {
			logger.info(getBundle().getSymbolicName() + " plug-in (" + getBundle().getVersion() + ") started");
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns a configured logger service.
	 * 
	 * @return logger service.
	 */
	public ILoggerService getLoggerService() {
		if (loggerServiceTracker == null) {
			loggerServiceTracker = new ServiceTracker(getBundle().getBundleContext(), LOGGER_SERVICE, null);
			loggerServiceTracker.open();
		}
		// The tracker returns null while no logger service is registered, so callers must check
		// the result, as start does.
		return (ILoggerService) loggerServiceTracker.getService();
	}

}
