/*
 * Bundle activator that publishes itself through a static field while its bundle runs; it lets
 * ProvisioningActivator start first and only then sets the instance.
 */
package com.zendanix.edge.prov2.client.common;

import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the provisioning common part (launcher touchpoint actions, launcher arguments). While the
 * bundle is started, getDefault returns this instance; the logger, branding and notification lookups come from
 * ProvisioningActivator.
 */
public class Activator extends ProvisioningActivator {

    public static final String PLUGIN_ID = "com.zendanix.edge.prov2.client.common"; //$NON-NLS-1$

    private static Activator instance;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start returns, so a failing start leaves getDefault returning null.
        instance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass stops, so callers no longer get the instance during
        // shutdown.
        instance = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return instance;
    }
}
