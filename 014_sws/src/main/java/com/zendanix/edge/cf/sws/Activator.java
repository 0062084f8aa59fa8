/*
 * Starts and stops the SWS plug-in bundle and gives the rest of the bundle access to its services.
 * On start it stores itself as the shared instance, registers an SWSConnectorErrorReporter under
 * the SWS connector's service name, and logs the bundle's symbolic name and version through the
 * logger service. On stop it clears the instance. The USG and logger services are each reached
 * through a ServiceTracker that is opened on first use.
 */
package com.zendanix.edge.cf.sws;

import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.sws.connector.SWSConnectorErrorReporter;
import com.zendanix.edge.cf.sws.external.SWSServices;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.usg.IUsgService;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractEdgeBaseNonUIPlugin {

    public static final String PLUGIN_ID = "com.zendanix.edge.cf.sws";

    /**
     * Set in start and cleared in stop, so getInstance returns null before start and after stop;
     * SWSConnector and SWSServiceClient look up their services through it.
     */
    private static Activator instance;
    private ServiceTracker usgServiceTracker;
    private ServiceTracker loggerServiceTracker;

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        super.start(bundleContext);
        instance = this;

        IWorkflowServiceErrorReporterRegistry workflowServiceErrorReporterRegistry = (IWorkflowServiceErrorReporterRegistry) getServiceReference(
            IWorkflowServiceErrorReporterRegistry.class
        );
        // Keys the reporter by the descriptor's name, so the registry can tie failures of that
        // service to the reporter's error code.
        workflowServiceErrorReporterRegistry.add(SWSServices.SWS_CONNECTOR.getName(), new SWSConnectorErrorReporter());

        ILoggerService loggerService = getLoggerService();
        loggerService.info(getBundle().getSymbolicName() + " plug-in (" + getBundle().getVersion() + ") started");
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        instance = null;
    }

    public static Activator getInstance() {
        return instance;
    }

    /**
     * @return the IUsgService service, obtained through a lazily opened service tracker.
     */
    public IUsgService getUSGService() {
        // The tracker is built and opened only on the first call and reused afterwards; getService
        // returns null while no matching service is registered.
        if (usgServiceTracker == null) {
            usgServiceTracker = new ServiceTracker(getBundle().getBundleContext(), IUsgService.class.getName(), null);
            usgServiceTracker.open();
        }
        return (IUsgService) usgServiceTracker.getService();
    }
    
    public ILoggerService getLoggerService() {
        if (loggerServiceTracker == null) {
            loggerServiceTracker = new ServiceTracker(getBundle().getBundleContext(), ILoggerService.class.getName(), null);
            loggerServiceTracker.open();
        }
        return (ILoggerService) loggerServiceTracker.getService();
    }
}
