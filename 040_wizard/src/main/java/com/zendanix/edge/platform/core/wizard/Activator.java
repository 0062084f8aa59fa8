package com.zendanix.edge.platform.core.wizard;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.wizard.internal.WizardService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Plug-in activator for the Wizard Framework plugin
 * 
 */


public class Activator extends AbstractEdgePlugin {

	private static final String WIZARD_SERVICE = IWizardService.class.getName();
	public static final String EXTENSION_POINT_ID = "com.zendanix.edge.platform.core.wizard";

	private static ILoggerService logger;

	private static Activator instance;
	
	private IWizardService service;
	
	private ServiceRegistration serviceRegistration;


	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before WizardService is created: its static logger field reads getDefault() when
		// that class first loads, and would fail while this is still null.
		instance = this;
		logger = getLoggerService();
		logger.info("Wizard Framework (" + getBundleVersion() + ") starting");
		service = new WizardService();
		// Registered under the interface name with no properties, so consumers look it up by
		// IWizardService.
		serviceRegistration = context.registerService(WIZARD_SERVICE, service, null);
		logger.info("Wizard Framework (" + getBundleVersion() + ") started");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		// Unregistered before super.stop, while the logger is still usable for the line below.
		serviceRegistration.unregister();
		logger.info("Wizard Framework (" + getBundleVersion() + ") stopped");
		super.stop(context);
	}

	public static Activator getDefault() {
		return instance;
	}

	

}
