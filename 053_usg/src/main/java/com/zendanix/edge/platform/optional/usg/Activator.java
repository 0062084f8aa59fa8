/*
 * OSGi bundle activator for the USG plug-in. On start it stores itself as the static instance and
 * caches the logger, creates one DocumentEnricher, registers a new UsgService under the
 * IUsgService interface name, and opens a ServiceTracker on that same name. getUsgService returns
 * whatever the tracker holds at call time. stop undoes this in reverse order. getDefault returns
 * null before start and after stop, so callers must check it.
 */
package com.zendanix.edge.platform.optional.usg;

import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBasePlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.usg.enricher.DocumentEnricher;
import com.zendanix.edge.platform.optional.usg.services.UsgService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractEdgeBasePlugin {
    private static Activator instance;
    private static ILoggerService logger;
    private ServiceRegistration serviceRegistration;
    private ServiceTracker usgServiceTracker;
    private DocumentEnricher documentEnricher;

    public static final String PLUGIN_ID = "com.zendanix.edge.platform.optional.usg";

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        instance = this;
        logger = getLoggerService();
        logger.info("USG Communication Framework plug-in (" + getBundleVersion() + ") starting");

        documentEnricher = new DocumentEnricher();

        IUsgService service = new UsgService();
        String USG_SERVICE = IUsgService.class.getName();
        // Registered with no properties, so it gets default service ranking.
        serviceRegistration = context.registerService(USG_SERVICE, service, null);
        // The tracker returns the service with the highest ranking under this name, which need not
        // be the instance registered above if other bundles register one too.
        usgServiceTracker = new ServiceTracker(getBundleContext(), USG_SERVICE, null);
        usgServiceTracker.open();

        logger.info("USG Communication Framework plug-in (" + getBundleVersion() + ") started");
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The instance is cleared first so getDefault returns null while teardown runs; the static
        // logger is kept so the final log line still works.
        instance = null;

        if (usgServiceTracker != null) {
            usgServiceTracker.close();
        }
        if (serviceRegistration != null) {
            serviceRegistration.unregister();
        }

        logger.info("USG Communication Framework plug-in (" + getBundleVersion() + ") stopped");
        super.stop(context);
    }

    public static Activator getDefault() {
        return instance;
    }

    /**
     * Callable only after start, since the tracker is created there; it returns null if no
     * IUsgService is registered.
     */
    public IUsgService getUsgService() {
        return (IUsgService)usgServiceTracker.getService();
    }

    public DocumentEnricher getDocumentEnricher() {
        return documentEnricher;
    }
}
