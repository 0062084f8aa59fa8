/*
 * Starts the branding bundle: on start it opens OSGi service trackers for the logger and
 * configuration services, caches the logger, creates one BrandingService and publishes it under
 * the IBrandingService interface name. On stop it closes the trackers and withdraws that
 * registration. The static instance lets other classes in the bundle reach the trackers through
 * getDefault, so start sets it first and stop clears it. getURL resolves a path inside a named
 * bundle and falls back to reading the path as a URL.
 */
package com.zendanix.edge.platform.core.branding;

import com.zendanix.edge.platform.core.branding.internal.BrandingService;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle.
 * 
 */
public class Activator implements BundleActivator {

    public static final String ID = "com.zendanix.edge.platform.core.branding"; //$NON-NLS-1$

    /**
     * Fully qualified interface names serve as the OSGi service names, and a tracker only finds
     * services registered under exactly that name.
     */
    private static final String LOGGER_SERVICE = ILoggerService.class.getName();

    private static final String CONFIG_SERVICE = IConfigService.class.getName();

    private static final String BRANDING_SERVICE = IBrandingService.class.getName();

    /**
     * Static and cached here so that stop can still log after the logger tracker has been closed.
     */
    private static ILoggerService logger;

    private static Activator instance;

    private ServiceRegistration serviceRegistration;

    private ServiceTracker loggerServiceTracker;

    private ServiceTracker configServiceTracker;

    private IBrandingService branding;

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        // Set before BrandingService is created, because that class's static logger field calls
        // getDefault().getLoggerService() when the class initializes.
        instance = this;
        loggerServiceTracker = new ServiceTracker(context, LOGGER_SERVICE, null);
        loggerServiceTracker.open();

        configServiceTracker = new ServiceTracker(context, CONFIG_SERVICE, null);
        configServiceTracker.open();

        logger = getLoggerService();
        logger.info("Branding Framework plug-in (" + getBundleVersion(context) + ") starting");

        // Created without calling initialize, so providers are loaded only when initialize is
        // later called on the registered service.
        branding = new BrandingService();
        serviceRegistration = context.registerService(BRANDING_SERVICE, branding, null);

        logger.info("Branding Framework plug-in (" + getBundleVersion(context) + ") started");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        instance = null;
        loggerServiceTracker.close();
        configServiceTracker.close();
        serviceRegistration.unregister();

        logger.info("Branding Framework plug-in (" + getBundleVersion(context) + ") stopped");
    }

    /**
     * Returns the default instance of plug-in.
     * 
     * @return default instance of plug-in
     */
    public static Activator getDefault() {
        return instance;
    }

    public ILoggerService getLoggerService() {
        // ServiceTracker.getService returns one of the tracked services, or null when none is
        // currently registered.
        return (ILoggerService) loggerServiceTracker.getService();
    }

    public IConfigService getConfigService() {
        return (IConfigService) configServiceTracker.getService();
    }

    public IBrandingService getBrandingService() {
        return branding;
    }

    /**
     * Get full URL for resource identified by path and plug-in identifier.
     * 
     * @param pluginId
     *            plug-in identifier
     * @param filePath
     *            location
     * @return full URL for resource
     */
    public static URL getURL(String pluginId, String filePath) {
        URL fullPathString;
        if (pluginId == null || filePath == null) {
            throw new IllegalArgumentException();
        }
        Bundle bundle = Platform.getBundle(pluginId);
        // Looks the path up within the bundle first and, when it isn't found there, tries the path
        // as an absolute URL: "file:/opt/x.png" parses, while "icons/x.png" has no protocol,
        // throws MalformedURLException and yields null.
        fullPathString = FileLocator.find(bundle, new Path(filePath), null);
        if (fullPathString == null) {
            try {
                fullPathString = new URL(filePath);
            } catch (MalformedURLException e) {
                fullPathString = null;
            }
        }

        return fullPathString;
    }

    private String getBundleVersion(BundleContext context) {
        // Reads the Bundle-Version header from this bundle's manifest, used only in log lines.
        return (String) context.getBundle().getHeaders().get("Bundle-Version");
    }
}
