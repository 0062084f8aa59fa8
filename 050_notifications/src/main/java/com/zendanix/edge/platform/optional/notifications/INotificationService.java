package com.zendanix.edge.platform.optional.notifications;

import com.zendanix.edge.platform.optional.notifications.types.Notification;

/**
 * OSGi service interface for the Notification Service.
 */
public interface INotificationService {
  /**
   * Creates a notification using the specified parameters. The notification is sent to the Notification Manager so that it gets created and displayed
   * to the user, or queued if the maximum number of notifications has been reached.
   * 
   * @param notificationContainer
   *          An object of type Notification containing the necessary configuration for the notification popup.
   * @return A String representing the unique identifier of the notification.
   */
  public String createNotification(Notification notificationContainer);

  /**
   * Replaces the notification specified by the unique id provided, with the new notification provided using the specified parameters. The notification
   * is sent to the Notification Manager so that it gets replaced and displayed to the user.
   * 
   * @param uniqueId
   *          The unique identifier of the notification to be replaced.
   * @param notificationContainer
   *          An object of type Notification containing the necessary configuration for the notification popup.
   * @return A String representing the unique identifier of the notification, or null if it only replaced a waiting notification.
   */
  public String replaceNotification(String uniqueId, Notification notificationContainer);

  /**
   * Destroys the notification specified by the unique id provided. The destroy request is sent to the Notification Manager to close and destroy the
   * notification.
   * 
   * @param uniqueId
   *          The unique identifier of the notification to be closed.
   */
  public void destroyNotification(String uniqueId);

  /**
   * Returns true if a notification with this unique id is currently displayed, collected or waiting to be displayed.
   * 
   * @param uniqueId
   *          The unique identifier of the notification.
   * @return true if notification is known, otherwise false.
   */
  public boolean isNotificationVisible(String uniqueId);

}
