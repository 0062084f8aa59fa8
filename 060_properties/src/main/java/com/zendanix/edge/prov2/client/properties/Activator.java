/*
 * Keeps the bundle's running instance in a static field between start and stop, so other classes
 * can reach the platform services and launch arguments through getDefault(). Each service getter
 * goes through that shared instance, so the getters work only while the bundle is started.
 */
package com.zendanix.edge.prov2.client.properties;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.util.Locale;

import org.osgi.framework.BundleContext;

/**
 * This class controls the plugin lifecycle.
 */
public class Activator extends AbstractEdgeBaseNonUIPlugin {

	public static final String PLUGIN_ID = "com.zendanix.edge.prov2.client.properties";

	// The shared instance
	private static Activator activator;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		activator = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Clearing the shared instance makes getDefault() return null, which
		// ProvisioningConfiguratorImpl checks before it reads the logger and environment.
		activator = null;
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return activator;
	}

	public ILoggerService getLoggerService() {
		return getDefault().getServiceReference(ILoggerService.class);
	}

	public IConfigService getConfigService() {
		return getDefault().getServiceReference(IConfigService.class);
	}

	public IBrandingService getBrandingService() {
		return getDefault().getServiceReference(IBrandingService.class);
	}

	public IProfileService getProfileService() {
		return getDefault().getServiceReference(IProfileService.class);
	}

	/**
	 * Reads the edge.env.org launch argument and uses "int" when it is absent. The result is
	 * lowercased with Locale.ROOT so it does not depend on the default locale; for example, "PROD"
	 * becomes "prod".
	 */
	public String getOriginalEposEnv() {
		String env = PlatformUtils.getAppArgValue("edge.env.org");
		if (env == null) {
			env = "int";
		}
		return env.toLowerCase(Locale.ROOT);
	}

}
