/*
 * OSGi service factory that gives each requesting bundle its own NotificationService bound to that
 * bundle; ungetService does nothing since the service holds only the bundle reference.
 */
package com.zendanix.edge.platform.optional.notifications.internal;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * This factory is used to instantiate bundle specific NotificationServices
 */
public class NotificationServiceFactory implements ServiceFactory
{
  public synchronized Object getService(Bundle bundle, ServiceRegistration registration)
  {
    return new NotificationService(bundle);
  }

  public void ungetService(Bundle bundle, ServiceRegistration registration, Object service)
  {
  }
}
