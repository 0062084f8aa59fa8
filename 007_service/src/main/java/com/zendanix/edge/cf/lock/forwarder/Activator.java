/*
 * Plug-in lifecycle hook that publishes its running instance through a static field, set after the
 * base start succeeds and cleared before the base stop runs.
 */
package com.zendanix.edge.cf.lock.forwarder;

import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Activator of the lock forwarder. The service itself is a Declarative Services component
 * (OSGI-INF/lockForwarder.xml); it looks its logger up through this plug-in.
 */
public class Activator extends AbstractEdgeBaseNonUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.lock.forwarder"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start, after stop, or if super.start threw, so callers must check for null.
		return plugin;
	}
}
