/*
 * Registry of notification listeners: listeners are added or removed, and notifyListeners passes
 * one notification and its sending bundle to each registered listener.
 */
package com.zendanix.edge.platform.optional.notifications;

import com.zendanix.edge.platform.optional.notifications.types.Notification;

import org.osgi.framework.Bundle;

public interface INotificationListenersService {
  public void addNotificationDisplayingListener(INotificationListener listener);

  public void removeNotificationDisplayingListener(INotificationListener listener);

  public void notifyListeners(Notification notification, Bundle callingBundle);
}
