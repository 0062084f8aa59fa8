/*
 * Keeps a static reference to the running plugin between OSGi start and stop. Through that shared
 * instance it hands out the logger, REST, config, branding and profile services, each looked up by
 * interface from the base plugin.
 */
package com.zendanix.edge.prov3.client.locator;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.IProfileService;

import org.osgi.framework.BundleContext;

@SuppressWarnings("rawtypes")
public class Activator extends AbstractEdgeBaseNonUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.zendanix.edge.prov3.client.locator"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
		
	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start returns, so a start that throws leaves getDefault()
		// null.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop runs, so getDefault() already returns null while the base
		// class shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public ILoggerService getLoggerService() {
		// Looked up through getDefault() rather than this, so every service getter needs the
		// bundle started; otherwise getDefault() is null.
		return (ILoggerService) getDefault().getServiceReference(ILoggerService.class);
	}
	
	public IRestService getRestService() {
		return (IRestService) getDefault().getServiceReference(IRestService.class);
	}
	
	public IConfigService getConfigService() {
		return (IConfigService) getDefault().getServiceReference(IConfigService.class);
	}
	
	public IBrandingService getBrandingService() {
		return (IBrandingService) getDefault().getServiceReference(IBrandingService.class);
	}
	
	public IProfileService getProfileService(){
		return (IProfileService) getDefault().getServiceReference(IProfileService.class);
	}
	
}
