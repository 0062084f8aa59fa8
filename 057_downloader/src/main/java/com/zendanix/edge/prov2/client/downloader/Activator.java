package com.zendanix.edge.prov2.client.downloader;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator;
import com.zendanix.edge.prov2.client.downloader.configurator.LocalArtifactRepositoriesJobConfigurator;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("nls")
public class Activator extends AbstractEdgeBaseNonUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.zendanix.edge.prov2.client.downloader"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // getDefault() stays null until the base start completes, and the static logger fields in
        // the other classes read it when those classes load, so they must not load before this
        // bundle is started.
        super.start(context);
        plugin = this;

        // the pre-download job: first run after its schedule delay, later runs as its adapter asks
        IDownloaderJobConfigurator configurator = new LocalArtifactRepositoriesJobConfigurator();
        DownloaderJob job = new DownloaderJob("Pre-downloader", configurator);
        job.addJobChangeListener(new DownloaderJobAdapter(job));
        job.schedule(configurator.getJobScheduleDelay());
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the base stop runs, so getDefault() already returns null while the
        // plug-in is stopping.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns logger's instance
     *
     * @return Returns logger service
     */
    public ILoggerService getLoggerService() {
        // Goes through getDefault(), so calling any of these service getters after stop throws a
        // NullPointerException instead of returning null.
        return getDefault().getServiceReference(ILoggerService.class);
    }

    /**
     * Returns REST service
     *
     * @return Returns REST service
     */
    public IRestService getRestService() {
        return getDefault().getServiceReference(IRestService.class);
    }

    /**
     * Returns config service
     *
     * @return Returns config service
     */
    public IConfigService getConfigService() {
        return getDefault().getServiceReference(IConfigService.class);
    }

    /**
     * Returns branding service
     *
     * @return IBrandingService
     */
    public IBrandingService getBrandingService() {
        return getDefault().getServiceReference(IBrandingService.class);
    }

    /**
     * Returns profile service
     *
     * @return IProfileService
     */
    public IProfileService getProfileService() {
        return getDefault().getServiceReference(IProfileService.class);
    }

    /**
     * Returns a file located in the state location of the given bundle
     */
    public File getDataFile(final String bundleId, final String dataFilePath) {
        return new File(Platform.getStateLocation(Platform.getBundle(bundleId)).toFile(), dataFilePath);
    }

    /**
     * Looks up the registered OSGi service of the given type
     */
    public <E> E getServiceReference(final Class<E> service) {
        // OSGi gives a null context when the bundle is not starting, active or stopping; the
        // lookup then yields null.
        BundleContext context = getBundle().getBundleContext();
        if (context == null)
            return null;
        // The service is looked up by class name; if several are registered, the framework picks
        // the one it ranks highest.
        ServiceReference<?> serviceReference = context.getServiceReference(service.getName());
        if (serviceReference == null)
            return null;
        context.ungetService(serviceReference);
        // The unchecked cast matches because the reference was looked up by this same class's
        // name.
        @SuppressWarnings("unchecked")
        E serviceObject = (E) context.getService(serviceReference);
        return serviceObject;
    }

}
