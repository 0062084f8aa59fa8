/*
 * Activator for the preference client bundle: start stores the running instance in a static field
 * and stop clears it, so the other classes here reach the logger, config, REST and profile
 * services through getDefault(). Each transition is logged with the bundle name and version.
 */
package com.zendanix.edge.platform.core.preference.client.impl;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractEdgePlugin {

	public static final String PLUGIN_ID = "com.zendanix.edge.platform.core.preference.client";
	private static Activator instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
		getLoggerService().info(context.getBundle().getSymbolicName() + " plug-in (" + getBundleVersion() + ") started");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault() returns null from here on and a class that
		// first loads its static logger after this point would hit a null instance.
		instance = null;
		getLoggerService().info(context.getBundle().getSymbolicName() + " plug-in (" + getBundleVersion() + ") stopped");
		super.stop(context);
	}

	public static Activator getDefault() {
		return instance;
	}
}
