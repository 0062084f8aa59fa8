/*
 * Stateless IStatusService that forwards each registration to the StatusManager singleton, so the
 * single instance registered by the activator serves every bundle.
 */
package com.zendanix.edge.platform.optional.notifications.internal;

import com.zendanix.edge.platform.optional.notifications.IStatusService;
import com.zendanix.edge.platform.optional.notifications.internal.managers.StatusManager;
import com.zendanix.edge.platform.optional.notifications.status.types.AbstractStatusItems;

/**
 * This implementation class for the StatusService API.
 */
public class StatusService implements IStatusService
{
  @Override
  public void register(AbstractStatusItems status)
  {
    StatusManager.getInstance().register(status);
  }
}
