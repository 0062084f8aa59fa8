/*
 * Keeps the bundle context and a static handle to the running activator, so other classes of the
 * bundle can reach OSGi services through getDefault().getServiceReference(...). start sets both
 * fields and stop clears them. Callers must expect null from either call before start, after stop,
 * or when no service is registered.
 */
package com.zendanix.edge.platform.core.host;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle. The lock and the shared session proxy are
 * published as OSGi services by their DS components (OSGI-INF).
 */
public class Activator implements BundleActivator
{

    /**
     * The plug-in ID, also the scope of its configuration keys.
     */
    public static final String PLUGIN_ID = "com.zendanix.edge.platform.core.host";

    /**
     * Set only by start and cleared by stop; getDefault hands it to any class of the bundle.
     */
    private static Activator instance;

    private BundleContext bundleContext;

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext context) throws Exception
    {
        bundleContext = context;
        instance = this;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(final BundleContext context) throws Exception
    {
        instance = null;
        bundleContext = null;
    }

    /**
     * Returns the shared instance, null before start and after stop.
     *
     * @return the shared instance
     */
    public static Activator getDefault()
    {
        return instance;
    }

    /**
     * @param service the service interface class
     * @return the registered service, or null if there is none.
     */
    public <E> E getServiceReference(final Class<E> service)
    {
        // Reads the field once into a local, so a stop that clears it mid-call cannot null it
        // between the check and the two lookups below.
        final BundleContext context = bundleContext;
        if (context == null)
        {
            return null;
        }
        final ServiceReference<E> serviceReference = context.getServiceReference(service);
        if (serviceReference == null)
        {
            return null;
        }
        return context.getService(serviceReference);
    }
}
