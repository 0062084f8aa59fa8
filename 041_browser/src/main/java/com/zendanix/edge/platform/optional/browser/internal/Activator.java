/*
 * Controls the browser plug-in's life cycle. start publishes the shared instance, stores the
 * logger in a static field and installs the box creator chosen by ExtensionParser into
 * BrowserBoxFactory. stop clears the instance. The communication service is looked up on first
 * request and then cached.
 */
package com.zendanix.edge.platform.optional.browser.internal;

import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.browser.BrowserBoxFactory;

import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractEdgePlugin {
	
	// The plug-in ID
	public static final String ID = "com.zendanix.edge.platform.optional.browser"; //$NON-NLS-1$

	// The shared instance
	private static Activator instance;

	private static ILoggerService logger;
	
	private ISRWCommunication comService;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// This must come before parseBoxCreator, because ExtensionParser's static logger field
		// calls Activator.getDefault() when that class initializes, and that call would return
		// null before this assignment.
		instance = this;
		
		logger = getLoggerService();
		logger.info("Browser Integration (" + getBundleVersion() +
				") plug-in starting"); //$NON-NLS-1$
		
		// parseBoxCreator returns null when no contributed creator element yields an
		// IBrowserBoxCreator, and that null is passed to the factory unchanged.
		BrowserBoxFactory.setBrowserBoxCreator(ExtensionParser.parseBoxCreator()); 
		
		logger.info("Browser Integration (" + getBundleVersion() + 
				") plug-in started"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		logger.info("Browser Integration (" + getBundleVersion() +
				") plug-in stopped"); //$NON-NLS-1$
		// The shutdown message is logged before the superclass stops the bundle, while the logger
		// is still set.
		super.stop(context);
	}

	/**
	 * Get singleton instance of this plugin
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return instance;
	}
	
	public ISRWCommunication getCommunicationService() {
		// The lookup is lazy. If it returns null, nothing is cached and the next call tries again.
		if (comService == null) {
			comService = (ISRWCommunication) 
					getServiceReference(ISRWCommunication.class);
		}
		return comService;
	}
}
