/*
 * Bundle activator of the example red app. It keeps its running instance in a static field, set
 * after super.start and cleared before super.stop. The app's other classes reach services and the
 * logger through getDefault, which is null outside that time.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBasePlugin;

import org.osgi.framework.BundleContext;

/**
 * Activator of the example red app.
 */
public class Activator extends AbstractEdgeBasePlugin {

	/** The plug-in ID, also the red app id of its /redapp.xml */
	public static final String PLUGIN_ID = "com.zendanix.redapp.example.hello"; //$NON-NLS-1$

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
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
