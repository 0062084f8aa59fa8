/*
 * Bundle activator: start stores this object as the static instance, caches the logger, and
 * registers a timer service and a locator content provider in the OSGi service registry. Stop
 * reverses this by clearing the instance and unregistering both services before calling the
 * superclass.
 */
package com.zendanix.edge.platform.core.common;

import com.zendanix.edge.platform.core.common.locator.ILocatorContentProvider;
import com.zendanix.edge.platform.core.common.locator.internal.LocatorContentProvider;
import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.common.timer.ITimerService;
import com.zendanix.edge.platform.core.common.timer.TimerService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractEdgePlugin{
	private static ILoggerService logger;
	
	private static Activator instance;
	
	public static final String PLUGIN_ID = "com.zendanix.edge.platform.core.common";
	
	private ServiceRegistration timerServiceRegistration;

	private ServiceRegistration locatorContentRegistration;
	
	/* (non-Javadoc)
	 * @see AbstractEdgePlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// The instance is set before any service is registered and is cleared first in stop, so
		// getDefault returns null outside the started period. Callers that read it in static
		// initializers must run while the bundle is started.
		instance = this;
		
		logger = this.getLoggerService();
		
		logger.info("Common MySabre Core (" + this.getBundleVersion() + ") starting");
		
		this.registerTimerService();
		
		// initialize the shared locator association content provider 
		locatorContentRegistration = context.registerService(ILocatorContentProvider.class.getName(),
				new LocatorContentProvider(this.getBrandingService()),
				null);
		
		logger.info("Common MySabre Core (" + this.getBundleVersion() + ") started");
	}
	
	private void registerTimerService(){
		// The service is registered through getBundleContext rather than the start parameter, with
		// no service properties.
		timerServiceRegistration = this.getBundleContext().registerService(ITimerService.class.getName(), new TimerService(), null);
	}
	
	/* (non-Javadoc)
	 * @see AbstractEdgePlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		
		instance = null;
		
		// Requires that start completed both registrations, since otherwise this field is still
		// null; services are unregistered in the reverse order of registration.
		locatorContentRegistration.unregister();
		
		this.unregisterTimerService();
		
		logger.info("Common MySabre Core (" + this.getBundleVersion() + ") stopped");
		
		// The superclass stop runs last, after both services are gone.
		super.stop(context);
	}	
	
	private void unregisterTimerService(){
		timerServiceRegistration.unregister();
	}
	
	/**
	 * Returns the singleton of this plugin
	 * 
	 * @return the singleton of this plugin
	 */
	public static Activator getDefault() {
		return instance;
	}
}
