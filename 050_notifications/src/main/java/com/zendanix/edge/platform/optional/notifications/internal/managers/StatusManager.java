/*
 * Singleton registry of status items. register appends to a copy-on-write list and, when the
 * status control exists, asks it to refresh its items. getRegistered hands out that same list for
 * reading.
 */
package com.zendanix.edge.platform.optional.notifications.internal.managers;

import com.zendanix.edge.platform.optional.notifications.internal.status.StatusControlContribution;
import com.zendanix.edge.platform.optional.notifications.status.types.AbstractStatusItems;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the status items registered through the status service, in registration order, and has the
 * status control of the window show them.
 */
public class StatusManager {

  /**
   * Lazily created singleton.
   */
  private static StatusManager instance = null;

  /**
   * The registered status items; read on the UI thread while other threads may register.
   */
  private final List<AbstractStatusItems> registered = new CopyOnWriteArrayList<AbstractStatusItems>();

  /**
   * private constructor, for singleton class
   */
  private StatusManager() {

  }

  /**
   * Creates and returns the instance of this class.
   * 
   * @return the instance of {@code StatusManager}
   */
  public static synchronized StatusManager getInstance() {
    // Because the method is synchronized, two first callers on different threads get the same
    // instance.
    if (instance == null) {
      instance = new StatusManager();
    }
    return instance;
  }

  /**
   * @return the registered status items, in registration order
   */
  public List<AbstractStatusItems> getRegistered() {
    // This is the live list, not a snapshot. Iterating it is not disturbed by concurrent
    // registrations, because each add copies the backing array.
    return registered;
  }

  /**
   * Adds the status item and updates the status control, if the window has created it.
   * 
   * @param status
   *          the status item to show
   */
  public void register(AbstractStatusItems status) {
    registered.add(status);
    StatusControlContribution control = StatusControlContribution.getInstance();
    // The control is null until the window creates it, and items registered before then are kept
    // in the list all the same.
    if (control != null) {
      control.updateItems();
    }
  }
}
