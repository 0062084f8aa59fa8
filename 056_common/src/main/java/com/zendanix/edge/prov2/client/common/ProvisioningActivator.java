/*
 * Abstract plugin base that adds provisioning helpers on top of AbstractEdgePlugin. It lazily
 * opens an OSGi ServiceTracker for the notification service and reports sign-in state through the
 * profile service. It also initializes branding with default fonts, logging a missing-branding
 * failure and rethrowing it unchecked.
 */
package com.zendanix.edge.prov2.client.common;

import com.zendanix.edge.platform.core.branding.BrandingNotAvailableException;
import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.notifications.INotificationService;

import org.osgi.util.tracker.ServiceTracker;

public abstract class ProvisioningActivator extends AbstractEdgePlugin {

    private ServiceTracker notificationServiceTracker;
    
    public INotificationService getNotificationService() {
        String notificationServiceName = INotificationService.class.getName();
        // The tracker is created and opened on the first call and then kept open for reuse.
        // getService returns null while no notification service is registered.
        if (notificationServiceTracker == null) {
            notificationServiceTracker = new ServiceTracker(
                    getBundle().getBundleContext(), notificationServiceName, null);
            notificationServiceTracker.open();
        }
        return (INotificationService) notificationServiceTracker.getService();
    }
    
    public boolean isUserSignedIn() {
        return getProfileService().isSignedIn();
    }
    
    protected void initializeBranding() {
        try {
            getBrandingService().initialize();
            getBrandingService().registerDefaultFonts();
        } catch (BrandingNotAvailableException e) {
            ILoggerService logger = getLoggerService();
            String msg = "Branding information not found in configuration!";
            logger.severe(msg, e);
            // Wrapping the checked exception means the caller cannot carry on silently without
            // branding.
            throw new RuntimeException(e);
        }
    }

}
