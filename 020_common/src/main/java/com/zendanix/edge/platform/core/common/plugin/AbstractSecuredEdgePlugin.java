/*
 * Extends the secured plugin base, whose final start runs securityCheck before anything else, with
 * lazily opened trackers for the profile, REST and config services. Each getter creates and opens
 * its tracker on the first call and returns null while no matching service is registered.
 */
package com.zendanix.edge.platform.core.common.plugin;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.IProfileService;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public abstract class AbstractSecuredEdgePlugin extends AbstractSecuredSimplePlugin {
	private static final String PROFILE_SERVICE = IProfileService.class.getName();
	private static final String REST_SERVICE = IRestService.class.getName();
	private static final String CONFIG_SERVICE = IConfigService.class.getName();

	private ServiceTracker profileServiceTracker;
	private ServiceTracker restServiceTracker;
	private ServiceTracker configServiceTracker;

	/**
	 * Redeclared abstract so every concrete subclass must supply the check. Throwing from it ends
	 * start before super.start and startBundle run.
	 */
	@Override
	protected abstract void securityCheck(BundleContext context) throws Exception;

	@Override
	public IProfileService getProfileService() {
		if (profileServiceTracker == null) {
			profileServiceTracker = new ServiceTracker(getBundleContext(), PROFILE_SERVICE, null);
			profileServiceTracker.open();
		}
		return (IProfileService) profileServiceTracker.getService();
	}

	public IRestService getRestService() {
		if (restServiceTracker == null) {
			restServiceTracker = new ServiceTracker(getBundleContext(), REST_SERVICE, null);
			restServiceTracker.open();
		}
		return (IRestService) restServiceTracker.getService();
	}

	@Override
	public IConfigService getConfigService() {
		if (configServiceTracker == null) {
			configServiceTracker = new ServiceTracker(getBundleContext(), CONFIG_SERVICE, null);
			configServiceTracker.open();
		}
		return (IConfigService) configServiceTracker.getService();
	}
}
