/*
 * Callback that receives each notification passed to the service, together with the bundle that
 * sent it.
 */
package com.zendanix.edge.platform.optional.notifications;

import com.zendanix.edge.platform.optional.notifications.types.Notification;

import org.osgi.framework.Bundle;

public interface INotificationListener {
  public void notificationDisplayed(Notification notification, Bundle callingBundle);
}
