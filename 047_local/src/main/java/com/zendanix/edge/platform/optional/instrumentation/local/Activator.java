/*
 * Bundle activator of the local recorder that publishes itself through a static field while the
 * bundle runs. start runs the base plug-in's start before setting the field, and stop clears the
 * field before the base stop, so getDefault returns null before start and after stop.
 */
package com.zendanix.edge.platform.optional.instrumentation.local;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;

import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the local instrumentation recorder. While the bundle is started,
 * getDefault returns this instance; the logger, config, profile and service lookups come from
 * AbstractEdgePlugin. The recorder's services are declared as DS components (OSGI-INF).
 */
public class Activator extends AbstractEdgePlugin {

	public static final String PLUGIN_ID = "com.zendanix.edge.platform.optional.instrumentation.local"; //$NON-NLS-1$

	private static Activator instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so a failing base start leaves getDefault returning
		// null.
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so code calling getDefault during the base plug-in's shutdown already
		// gets null.
		instance = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return instance;
	}
}
