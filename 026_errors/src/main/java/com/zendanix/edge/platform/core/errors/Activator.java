/*
 * Bundle activator that publishes the running instance through a static accessor. From start
 * onward it tracks the branding service registered under the IBrandingService interface name,
 * which supplies the colours, fonts and images used by the error panels.
 */
package com.zendanix.edge.platform.core.errors;

import com.zendanix.edge.platform.core.branding.IBrandingService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractUIPlugin {

    /** The plugin id */
    public static final String PLUGIN_ID = "com.zendanix.edge.platfor.core.errors";

    private static Activator plugin;

    private ServiceTracker brandingServiceTracker;

    private static final String BRANDING_SERVICE = IBrandingService.class.getName();

    /**
     * {@inheritDoc}
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The tracker is opened before the instance is published, so the tracker exists whenever
        // getDefault returns non-null.
        brandingServiceTracker = new ServiceTracker(context, BRANDING_SERVICE, null);
        brandingServiceTracker.open();
        plugin = this;
    }

    /**
     * {@inheritDoc}
     */
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns the service the tracker currently holds, or null while no branding service is
     * registered.
     */
    public IBrandingService getBrandingService() {
        return (IBrandingService) brandingServiceTracker.getService();
    }

}
