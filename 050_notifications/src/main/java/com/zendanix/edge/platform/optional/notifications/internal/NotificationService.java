/*
 * Per-bundle facade over the NotificationManager singleton; each instance keeps the bundle it
 * serves and reports that bundle to the listener registry when a notification is created.
 */
package com.zendanix.edge.platform.optional.notifications.internal;

import com.zendanix.edge.platform.optional.notifications.INotificationService;
import com.zendanix.edge.platform.optional.notifications.internal.managers.NotificationManager;
import com.zendanix.edge.platform.optional.notifications.types.Notification;

import org.osgi.framework.Bundle;

public class NotificationService implements INotificationService {

  private Bundle callingBundle;

  public NotificationService(Bundle callingBundle) {
    this.callingBundle = callingBundle;
  }

  public String createNotification(final Notification container) {
    // Listeners run once create has set the id, before the popup opens on a later timer, and also
    // when create returns an already-known id.
    String id = NotificationManager.getInstance().create(container);
    Activator.getDefault().getNotificationListenerService().notifyListeners(container, callingBundle);
    return id;
  }

  public String replaceNotification(final String uniqueId, final Notification container) {
    // Replacing a notification notifies no listeners.
    return NotificationManager.getInstance().replace(uniqueId, container);
  }

  public void destroyNotification(final String id) {
    NotificationManager.getInstance().close(id);
  }

  public boolean isNotificationVisible(final String uniqueId) {
    return NotificationManager.getInstance().isNotificationVisible(uniqueId);
  }

}
