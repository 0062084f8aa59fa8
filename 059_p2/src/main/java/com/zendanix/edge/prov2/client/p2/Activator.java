/*
 * Bundle activator of the p2 client: it publishes itself through a static field while the bundle
 * runs. It offers typed lookups of the logger, the p2 provisioning agent provider and the REST
 * service through the superclass's getServiceReference. The instance is set after super.start and
 * cleared before super.stop, so a failed start leaves it null.
 */
package com.zendanix.edge.prov2.client.p2;

import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;

import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for the p2 client plugin; keeps the running instance in a static field for
 * getDefault().
 */
public class Activator extends AbstractEdgeBaseNonUIPlugin {

    public static final String PLUGIN_ID = "com.zendanix.edge.prov2.client.p2";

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
     * Returns null before start and after stop.
     */
    public static Activator getDefault() {
        return plugin;
    }

    public ILoggerService getLoggerService() {
        // Each getter asks getServiceReference again on every call; nothing is cached in this
        // class, so what a getter returns when no service is registered depends on that method.
        return getServiceReference(ILoggerService.class);
    }

    public IProvisioningAgentProvider getProvisioningAgentProvider() {
        return getServiceReference(IProvisioningAgentProvider.class);
    }

    public IRestService getRestService() {
        return getServiceReference(IRestService.class);
    }
}
