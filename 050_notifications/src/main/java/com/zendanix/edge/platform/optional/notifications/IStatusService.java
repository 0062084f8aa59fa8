package com.zendanix.edge.platform.optional.notifications;

import com.zendanix.edge.platform.optional.notifications.status.types.AbstractStatusItems;

/**
 * OSGi service interface for the status service.
 */
public interface IStatusService {
  /**
   * Registers a specific status.
   * 
   * @param status
   *          the status object that implements the abstract status class.
   */
  public void register(AbstractStatusItems status);
}
