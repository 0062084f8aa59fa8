/*
 * Bundle activator that stores itself in a static field on start and clears it on stop. It owns
 * the AuthenticationRegistry that the authentication services reach through getDefault(), which
 * returns null before start and after stop.
 */
package com.zendanix.edge.cf.security.authentication;

import com.zendanix.edge.cf.security.authentication.registry.AuthenticationRegistry;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractEdgeBaseNonUIPlugin {
	
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.security.authentication";
	private static Activator plugin;
	/**
	 * Created with the activator instance, so token entries live only in memory for as long as
	 * this instance does.
	 */
	private AuthenticationRegistry authenticationRegistry = new AuthenticationRegistry();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so services see the instance only once the base plugin has
		// started.
		plugin = this;
		ILoggerService logger = (ILoggerService)getServiceReference(ILoggerService.class);
		logger.info(getBundle().getSymbolicName() + " plug-in (" + getBundle().getVersion() + ") started");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	public AuthenticationRegistry getAuthenticationRegistry() {
		return authenticationRegistry;
	}
	
}
