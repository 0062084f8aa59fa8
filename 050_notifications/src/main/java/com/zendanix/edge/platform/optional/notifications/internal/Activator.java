/*
 * Bundle lifecycle hook that, on start, registers three OSGi services: a factory for per-bundle
 * notification services, a shared listener registry and a shared status service. The static
 * instance lets the per-bundle services reach the listener registry through getDefault, and stop
 * unregisters all three registrations made in start.
 */
package com.zendanix.edge.platform.optional.notifications.internal;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.notifications.INotificationListenersService;
import com.zendanix.edge.platform.optional.notifications.INotificationService;
import com.zendanix.edge.platform.optional.notifications.IStatusService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractEdgePlugin {
  public static final String PLUGIN_ID = "com.zendanix.edge.platform.optional.notifications";
  private static final String NOTIFICATION_SERVICE = INotificationService.class.getName();
  private static final String NOTIFICATION_LISTENERS_SERVICE = INotificationListenersService.class.getName();
  private static final String STATUS_SERVICE = IStatusService.class.getName();

  // The shared instance
  private static Activator instance;

  private static ILoggerService logger;

  private ServiceRegistration notificationServiceRegistration, notificationListenersServiceRegistration, statusServiceRegistration;

  private INotificationListenersService notificationListenersService;

  private IStatusService statusService;

  @Override
  public void start(final BundleContext context) throws Exception {
    super.start(context);

    // Set before any service is registered, because NotificationService.createNotification reaches
    // the listener registry through getDefault.
    instance = this;
    logger = getLoggerService();
    logger.info("Notification Framework (" + getBundleVersion() + ") starting");

    ServiceFactory notificationServiceFactory = new NotificationServiceFactory();
    // Registering a ServiceFactory makes the framework call NotificationServiceFactory.getService
    // for a bundle that gets the service, so each bundle receives its own NotificationService
    // carrying that bundle.
    notificationServiceRegistration = context.registerService(NOTIFICATION_SERVICE, notificationServiceFactory, null);

    // Kept in a field, not only registered, so getNotificationListenerService can hand the same
    // instance to NotificationService.
    notificationListenersService = new NotificationListenersService();
    notificationListenersServiceRegistration = context.registerService(NOTIFICATION_LISTENERS_SERVICE, notificationListenersService, null);

    statusService = new StatusService();
    statusServiceRegistration = context.registerService(STATUS_SERVICE, statusService, null);

    logger.info("Notification Framework (" + getBundleVersion() + ") started");
  }

  @Override
  public void stop(final BundleContext context) throws Exception {
    // Cleared first, so getDefault returns null from here on.
    instance = null;

    notificationServiceRegistration.unregister();
    notificationListenersServiceRegistration.unregister();
    statusServiceRegistration.unregister();

    logger.info("Notification Framework (" + getBundleVersion() + ") stopped");
    super.stop(context);

  }

  public static Activator getDefault() {
    return instance;
  }

  public INotificationListenersService getNotificationListenerService() {
    return notificationListenersService;
  }

}
