package com.zendanix.edge.platform.core.common.plugin;

import com.zendanix.edge.platform.core.common.basic.utils.PluginUtils;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBasePlugin;

import org.osgi.framework.BundleContext;

/**
 * Secured bundle start point. Runs client's security check before
 * initializing the bundle.
 * 
 */
public abstract class AbstractSecuredSimplePlugin extends AbstractEdgeBasePlugin {

	protected abstract void securityCheck(BundleContext context) throws Exception;
	
	/**
	 * Final so the check always runs first. An exception from securityCheck aborts start before
	 * super.start and startBundle run, and subclasses hook in through startBundle.
	 */
	@Override
	public final void start(BundleContext context) throws Exception {

		// run security check first
		// throws exception if initialisation not allowed
		securityCheck(context);

		super.start(context);
		startBundle(context);

		// display bundle start information in log file
		getLoggerService().info(getPluginName() + " Plug-in (" + getPluginVersion() + ") started");
	}

	/**
	 * Reverses start: subclass shutdown first, then the log line, then the base stop.
	 */
	@Override
	public final void stop(BundleContext context) throws Exception {

		stopBundle(context);

		// display bundle close information in log file
		getLoggerService().info(getPluginName() + " Plug-in (" + getPluginVersion() + ") stopped");
		super.stop(context);
	}

	/**
	 * Returns an empty string when there is no bundle context, for example before start.
	 */
	public String getPluginName() {
		if (getBundleContext() != null) {
			return PluginUtils.getBundleName(getBundleContext());
		}
		else {
			return "";
		}
	}

	public String getPluginSymbolicName() {
		if (getBundleContext() != null) {
			return getBundleContext().getBundle().getSymbolicName();
		}
		else {
			return "";
		}
	}

	public String getPluginVersion() {
		if (getBundleContext() != null) {
			return PluginUtils.getBundleVersion(getBundleContext());
		}
		else {
			return "";
		}
	}

	public abstract void startBundle(BundleContext context) throws Exception;

	public abstract void stopBundle(BundleContext context) throws Exception;
}
