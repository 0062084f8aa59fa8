package com.zendanix.edge.app;

import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.app.internal.ui.SystemThemeManager;
import com.zendanix.edge.platform.core.branding.BrandingNotAvailableException;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaService;
import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.tiba.IPerformanceMetrics;
import com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsList;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.core.wizard.IWizardService;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;

import org.eclipse.jface.util.Util;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class for the application to call code on states when bundle is started/stopped. 
 * Also, it accesses configuration service used for getting data during the application run.
 */
public class Activator extends AbstractEdgePlugin {

    /** The plug-in ID. */
    public static final String ID = "com.zendanix.edge.app"; //$NON-NLS-1$
    
    /** The widget plug-in ID. */
    public static final String EVALUATION_WIDGET = "com.zendanix.edge.app.widget"; //$NON-NLS-1$
    
    /** The web plug-in ID. */
    public static final String WEB_PROPERTIES_PLUGIN = "com.zendanix.edge.dynamo.flow"; //$NON-NLS-1$
    
    /** The config key for Use Fat Sidebar flag. */
    public static final String USE_FAT_SIDEBAR = "fatSidebar"; //$NON-NLS-1$  

    /** The reference to logging service. */
    private static ILoggerService logger;
    /** The shared instance. */
    private static Activator instance;
    
    /** The wizard service tracker. */
    private ServiceTracker wizardServiceTracker;
    
    /** The performance service tracker. */
    private ServiceTracker performanceServiceTracker;

    /*
     * (non-Javadoc)
     * 
     * @see com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin#start(org .osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after the base class has started, so getDefault() returns this instance from
        // here until stop() clears it. Application reads its static logger through getDefault().
        instance = this;
        // Assigned before initializeBranding(), because that method's catch block logs through
        // this field.
        logger = getLoggerService();
        if (Util.isMac()) {
            SystemThemeManager systemThemeManager = new SystemThemeManager();
            systemThemeManager.setUseSystemThemeProperty();
        }
        initializeBranding();
        // Trackers opened here back getWizardService() and getPerformanceService(). Before this
        // point those getters would see no tracker.
        wizardServiceTracker = new ServiceTracker(context, IWizardService.class.getName(), null);
        wizardServiceTracker.open();
        performanceServiceTracker = new ServiceTracker(context,
                IPerformanceMetrics.class.getName(), null);
        performanceServiceTracker.open();
        logger.info(Messages.app_name + " Application plug-in (" + getBundleVersion() + ") started");
    }

    /**
     * Initialize the branding.
     
     * @throws Exception - if BrandingNotAvailableException is thrown re-throw the exception
     */
    private void initializeBranding() throws Exception {
        try {
            getBrandingService().initialize();
            getBrandingService().registerDefaultFonts();
        } catch (BrandingNotAvailableException e) {
            logger.severe("Branding information not found in configuration!", e);
            // Rethrown after logging, so start() fails and the bundle does not start without
            // branding.
            throw e;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin#stop(org .osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared first, so getDefault() returns null for the rest of stop and from then on.
        instance = null;
        wizardServiceTracker.close();
        logger.info(Messages.app_name + " Application plug-in (" + getBundleVersion() + ") stopeed");
        super.stop(context);
    }

    /**
     * Gets the default.
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return instance;
    }

    /**
     * Gets the wizard service.
     *
     * @return the wizard service
     */
    public IWizardService getWizardService() {
        // Returns null while no IWizardService is registered.
        return (IWizardService) wizardServiceTracker.getService();
    }
    
    /**
     * Gets the performance service.
     *
     * @return the performance service
     */
    public IPerformanceMetrics getPerformanceService() {
        Object service = performanceServiceTracker.getService();
        // Falls back to the PerformanceMetricsList singleton, so this getter does not return null
        // for lack of a registered service.
        if (service == null) {
            service = PerformanceMetricsList.getInstance();
        }
        return (IPerformanceMetrics) service;
    }
    
    /**
     * Gets the BA instrumentation handler.
     *
     * @return the BA instrumentation handler
     */
    public IBAInstrumenationEventHandler getBAInstrumentationHandler() {
        return getServiceReference(IBAInstrumenationEventHandler.class);
    }
    
    /**
     * Gets the BA instrumentation context service.
     *
     * @return the BA instrumentation context service
     */
    public IBAInstrumentationContextService getBAInstrumentationContextService() {
        return getServiceReference(IBAInstrumentationContextService.class);
    }
        
    /**
     * Gets the session service.
     *
     * @return the session service
     */
    public ISessionService getSessionService() {
        return getServiceReference(ISessionService.class);
    }
    
    /**
     * Gets the work area service.
     *
     * @return the work area service
     */
    public IWorkAreaService getWorkAreaService() {
        return getServiceReference(IWorkAreaService.class);
    }

    /**
     * Gets the flag for the Use Fat Sidebar configuration. 
     * We are using inverted logic. If the "FatBar" is TRUE then we are not using the new UI.
     *
     * @return the configuration value for Use Fat Sidebar
     */
    public boolean isUseToolbarAndSidebar() {
        // Missing key yields false. fatSidebar=true yields false and fatSidebar=false yields true.
        boolean retval = false;
        try {
            // Read from the local properties of WEB_PROPERTIES_PLUGIN, not of this plug-in.
            retval = !getConfigService().getLocalPropertyAsBoolean(USE_FAT_SIDEBAR, WEB_PROPERTIES_PLUGIN);
        } catch (ConfigKeyNotFoundException e) {
            logger.fine("[UI] No fatbar configuration");
        }
        return retval;
    }
}
