/*
 * OSGi bundle activator that publishes itself as a static singleton while the bundle is started
 * and gives typed access to platform services. start sets the singleton after the base start and
 * stop clears it before the base stop, so getDefault() returns null outside that window. Each
 * accessor calls getServiceReference on that singleton and casts the result. Classes that read a
 * service into a static field at load time, such as the loggers in this program, therefore need
 * this bundle already started.
 */
package com.zendanix.edge.prov2.client.director;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;

import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractEdgeBaseNonUIPlugin {

    public static final String PLUGIN_ID = "com.zendanix.edge.prov2.client.director";
    
    /**
     * Shared singleton; null before start and after stop.
     */
    private static Activator plugin;

    /*
     * (non-Javadoc)
     * @see AbstractEdgeBaseNonUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
	public void start(BundleContext context) throws Exception {
        super.start(context);
        // Published only after the base start succeeds, so callers never see a half-started
        // plugin.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see AbstractEdgeBaseNonUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
	public void stop(BundleContext context) throws Exception {
        // Cleared first, so no caller reaches services through this plugin while the base stop
        // tears them down.
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    public IProfileService getProfileService() {

        // Goes through getDefault() rather than this, so it fails if called after stop even on a
        // held reference.
        return (IProfileService) getDefault().getServiceReference(IProfileService.class);
    }

    public ILoggerService getLoggerService() {

        return (ILoggerService) getDefault().getServiceReference(ILoggerService.class);
    }

    public IConfigService getConfigService() {

        return (IConfigService) getDefault().getServiceReference(IConfigService.class);
    }
    
    public IProvisioningAgentProvider getProvisioningAgentProvider() {
    	return (IProvisioningAgentProvider) getDefault().getServiceReference(IProvisioningAgentProvider.class);
    }
    
    public IBrandingService getBrandingService() {            
        return (IBrandingService) getDefault().getServiceReference(IBrandingService.class);
    }
}
