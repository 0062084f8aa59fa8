/*
 * Keeps registered notification listeners in a copy-on-write list and calls each one, in
 * registration order, from notifyListeners.
 */
package com.zendanix.edge.platform.optional.notifications.internal;

import com.zendanix.edge.platform.optional.notifications.INotificationListener;
import com.zendanix.edge.platform.optional.notifications.INotificationListenersService;
import com.zendanix.edge.platform.optional.notifications.types.Notification;

import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.Bundle;

public class NotificationListenersService implements INotificationListenersService {

  private CopyOnWriteArrayList<INotificationListener> listeners = new CopyOnWriteArrayList<INotificationListener>();

  public void addNotificationDisplayingListener(INotificationListener listener) {
    // addIfAbsent uses equals, so a listener equal to one already registered is ignored rather than
    // called twice.
    listeners.addIfAbsent(listener);
  }

  public void removeNotificationDisplayingListener(INotificationListener listener) {
    // Removes the first equal listener; a listener that was never added is ignored.
    listeners.remove(listener);
  }

  public void notifyListeners(Notification notification, Bundle callingBundle) {
    // Iterates over a snapshot, so listeners may add or remove listeners during the call; an
    // exception from one listener ends the loop and skips the rest.
    for (INotificationListener listener : listeners) {
      listener.notificationDisplayed(notification, callingBundle);
    }
  }
}
