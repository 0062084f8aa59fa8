/*
 * Bundle activator that owns two separate authorization registries, one for service calls and one
 * for events, and exposes the running instance through a static getDefault. The data services fill
 * these registries and the authorization services read them, always through getDefault().
 */
package com.zendanix.edge.cf.security.authorization;

import com.zendanix.edge.cf.security.authorization.registry.AuthorizationRegistry;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractEdgeBaseNonUIPlugin {

    public static final String PLUGIN_ID = "com.zendanix.edge.cf.security.authorization"; //$NON-NLS-1$
    private static Activator plugin;

    /**
     * Created with the activator and never replaced, so every caller gets the same map for the
     * activator's lifetime.
     */
    private AuthorizationRegistry registry = new AuthorizationRegistry();
    /**
     * Kept apart from the service registry, so an event grant never authorizes a service call and
     * the reverse.
     */
    private AuthorizationRegistry eventRegistry = new AuthorizationRegistry();

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Assigned only after super.start completes; before that, and after stop, getDefault
        // returns null.
        Activator.plugin = this;
        ILoggerService logger = (ILoggerService) getServiceReference(ILoggerService.class);
        logger.info(getBundle().getSymbolicName() + " plug-in (" + getBundle().getVersion() + ") started");
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so lookups made during shutdown see null rather than a
        // stopping instance.
        Activator.plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    public AuthorizationRegistry getAuthorizationRegistry() {
        return this.registry;
    }

    public AuthorizationRegistry getEventAuthorizationRegistry() {
        return this.eventRegistry;
    }

}
