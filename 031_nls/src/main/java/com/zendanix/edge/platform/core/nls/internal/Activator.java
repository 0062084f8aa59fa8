/*
 * Tracks the branding, config and logger services for the bundle's lifetime and shares the running
 * instance through a static accessor. The start method sets that instance and opens the trackers,
 * so it must run before any getter; after stop, getDefault returns null.
 */
package com.zendanix.edge.platform.core.nls.internal;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Stores references to some useful services.
 * Initiates OSGi service trackers.
 */
public class Activator implements BundleActivator {

	public static final String ID = "com.zendanix.edge.platform.core.nls"; //$NON-NLS-1$
	
	/**
	 * Trackers match services registered under these interface names.
	 */
	private static final String BRANDING_SERVICE = IBrandingService.class.getName();	
	private static final String CONFIG_SERVICE = IConfigService.class.getName();
	private static final String LOGGER_SERVICE = ILoggerService.class.getName();
	
	private static Activator activator;
	
	private ServiceTracker brandingServiceTracker;
	private ServiceTracker configServiceTracker;
	private ServiceTracker loggerServiceTracker;
	 
	@Override
	public void start(BundleContext context) throws Exception {
        // Published before the trackers exist, so a getter called now would fail on a null
        // tracker.
        activator = this;
        
        brandingServiceTracker = new ServiceTracker(context, BRANDING_SERVICE, null);
        brandingServiceTracker.open();
        
        configServiceTracker = new ServiceTracker(context, CONFIG_SERVICE, null);
        configServiceTracker.open();
        
        loggerServiceTracker = new ServiceTracker(context, LOGGER_SERVICE, null);
        loggerServiceTracker.open();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Later getDefault callers get null, not a closed instance.
		activator = null;
		
		brandingServiceTracker.close();
		configServiceTracker.close();
		loggerServiceTracker.close();
	}
	
	public static Activator getDefault() {
		return activator;
	}
	
	public IBrandingService getBrandingService() {
		// The tracker gives null when no matching service is registered, so callers must handle
		// null.
		return (IBrandingService) brandingServiceTracker.getService();
	}

	public IConfigService getConfigService() {
		return (IConfigService) configServiceTracker.getService();
	}

	public ILoggerService getLoggerService() {
		return (ILoggerService) loggerServiceTracker.getService();
	}
}
