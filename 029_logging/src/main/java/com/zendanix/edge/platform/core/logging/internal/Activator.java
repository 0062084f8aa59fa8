/*
 * Runs the bundle life cycle. On start it prints the JRE start time, the logging load time and the
 * gap between them, records a start-time performance metric, publishes itself as the static
 * default, creates the single LoggerService and registers it under both the platform logger
 * interface and the OSGi LogService name. Other classes reach the logger through
 * getDefault().getLoggerService(), so they depend on start having run. Config and profile services
 * are looked up by class name through trackers created on first request.
 */
package com.zendanix.edge.platform.core.logging.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.internal.utils.SystemInformation;
import com.zendanix.edge.platform.core.logging.tiba.IPerformanceMetrics;
import com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsContextsEnum;
import com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsList;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle.
 *  
 */
public class Activator implements BundleActivator {

	/**
	 * The plug-in id.
	 */
	public static final String ID = "com.zendanix.edge.platform.core.logging"; //$NON-NLS-1$
	
	private static final String CONFIG_SERVICE = "com.zendanix.edge.platform.core.config.IConfigService";
	private static final String PROFILE_SERVICE = "com.zendanix.edge.platform.core.sso.IProfileService";
	private static final String PERFORMANCE_SERVICE = "com.zendanix.edge.platform.core.logging.tiba.IPerformanceMetrics";
	
	private static Activator instance;

	/**
	 * The config service tracker.
	 */
	private ServiceTracker configServiceTracker;
	
	/**
	 * The profile service tracker.
	 */
	private ServiceTracker profileServiceTracker;
	
	/**
	 * The logger service registration.
	 */
	private ServiceRegistration serviceRegistration;
	
	/**
	 * The Performance metrics service.
	 */
	private IPerformanceMetrics performanceMetrics;
	
	/**
	 * The bundle context.
	 */
	private BundleContext context;	
	
	/**
	 * The logging.
	 */
	private ILoggerService logger;
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		
		RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
		Date iconClickTime = new Date(mxbean.getStartTime());
		System.out.println("JRE start time: " +  iconClickTime);
		
		Date loggingLoadTime = new Date();
		System.out.println("Logging load time: " +  loggingLoadTime);
		
		// Milliseconds between JVM start and this bundle's activation; a JVM start at 10000 ms and
		// a load at 12500 ms print 2500.
		long timeDif = loggingLoadTime.getTime() - iconClickTime.getTime();
		System.out.println("Time gap: " +   timeDif);	
		
		PerformanceMetricsList.getInstance().registerTime(PerformanceMetricsContextsEnum.SRW_START_TIME, false, System.currentTimeMillis());

		// From here until the logger is assigned below, getDefault() is non-null but
		// getLoggerService() still returns null.
		Activator.instance = this;
		this.context = context;
		
		logger = new LoggerService();
		logger.info("Common Logging Framework (" + getBundleVersion(context) + ") plug-in starting");
		
		
		
		// Register the service (make it available to other bundles)
		serviceRegistration = context.registerService(new String[] { ILoggerService.class.getName(), LogService.class.getName() }, logger, null);
		new SystemInformation().printSystemInformation();		
		logger.info("Common Logging Framework (" + getBundleVersion(context) + ") plug-in started");
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before unregistering, so getDefault() returns null from now on, while the logger
		// field still holds the service for the final message.
		Activator.instance = null;
		serviceRegistration.unregister();
		logger.info("Common Logging Framework (" + getBundleVersion(context) + ") plug-in stopped");
	}

	/**
	 * @return {@link Activator} the instance
	 */
	static public Activator getDefault() {
		return instance;
	}
	
	/**
	 * @return the config service
	 */
	public Object getConfigService() {
		if (configServiceTracker == null) {
			// The tracker is opened once and reused; getService returns null whenever no service
			// under that name is registered.
			configServiceTracker = new ServiceTracker(context, CONFIG_SERVICE, null);
			configServiceTracker.open();
		}
		return configServiceTracker.getService();
	}
	
	/**
	 * @return the profile service or null if the bundle doesn't provide it.
	 */
	public Object getProfileService() {
		// Uses the same lazy tracker pattern as the config service.
		if (profileServiceTracker == null) {
			profileServiceTracker = new ServiceTracker(context, PROFILE_SERVICE, null);
			profileServiceTracker.open();
		}
		return profileServiceTracker.getService();
	}
	
	/**
	 * Get the logger service instance.
	 * @return the instance
	 */
	public ILoggerService getLoggerService() {
		return logger;
	}
	
	private String getBundleVersion(BundleContext context) {
		// Reads the manifest header; if it is absent the result is null and the log messages show
		// the text null.
		return (String) context.getBundle().getHeaders().get("Bundle-Version");
	}
}
