package com.zendanix.edge.platform.optional.notifications.internal.managers;

import com.zendanix.edge.platform.optional.notifications.types.Notification;

import java.util.Comparator;

/**
 * Helper class used to order notifications of type {@link Notification} for processing based on their priority.
 */
public class NotificationComparator implements Comparator<Notification> {

  /**
   * Simple implementation of the Comparator interface.
   * 
   * @param n1
   *          first notification
   * @param n2
   *          second notification
   * @return an integer indicating which notification should be processed first.
   */
  public int compare(final Notification n1, final Notification n2) {
    // Orders by Priority ordinal, ascending, so a PriorityQueue polls the constant declared
    // earliest in Priority first. Equal priorities have no defined order.
    if (n1.getPriority().ordinal() == n2.getPriority().ordinal()) {
      return 0;
    } else if (n1.getPriority().ordinal() > n2.getPriority().ordinal()) {
      return 1;
    } else {
      return -1;
    }
  }
}
