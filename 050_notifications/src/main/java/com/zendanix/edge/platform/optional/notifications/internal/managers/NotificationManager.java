package com.zendanix.edge.platform.optional.notifications.internal.managers;

import com.zendanix.edge.platform.optional.notifications.internal.popups.AbstractNotificationPopup;
import com.zendanix.edge.platform.optional.notifications.internal.popups.CustomNotificationPopup;
import com.zendanix.edge.platform.optional.notifications.internal.popups.NotificationPopup;
import com.zendanix.edge.platform.optional.notifications.types.Notification;
import com.zendanix.edge.platform.optional.notifications.types.Priority;
import com.zendanix.edge.platform.optional.notifications.types.SideBarColor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Central location to manage where notifications will be displayed, how many, when they display, when they become disposable, etc...
 */
public class NotificationManager {

  /**
   * Lazily created singleton; most methods synchronize on this one instance.
   */
  private static NotificationManager instance = null;
  /**
   * Constants used to define the maximum number of notifications to be displayed at a time.
   */
  private static final int NUMBER_OF_NOTIFICATIONS = 6;

  /**
   * Constant used to define the time a silent mode should last, given that it is active.
   */
  private static final int SILENT_MODE = 800;

  /**
   * Boolean indicating if silent mode has already been set or not.
   */
  private boolean silentModeTriggered = false;

  /**
   * Boolean indicating if the workbench window is active or not.
   */
  private boolean activeWindow = true;

  /**
   * If silent mode is active, this will hold the notifications to be displayed later.
   */
  private List<Notification> collected = new ArrayList<Notification>();

  /**
   * Notifications currently being displayed.
   */
  private List<AbstractNotificationPopup> visible = new LinkedList<AbstractNotificationPopup>();

  /**
   * Notifications waiting to be displayed.
   */
  private Queue<Notification> waitQueue = new PriorityQueue<Notification>(20, new NotificationComparator());

  /**
   * Workbench window control listener for when the window size changes, so that we can reset the positions of the potential notifications currently
   * being displayed.
   */
  private ControlListener workbenchWindowListener = null;

  /**
   * private constructor, for singleton class
   */
  private NotificationManager() {

  }

  /**
   * Creates and returns the instance of this class.
   * 
   * @return the instance of {@code NotificationManager}
   */
  public static synchronized NotificationManager getInstance() {
    if (instance == null) {
      instance = new NotificationManager();
    }
    return instance;
  }

  /**
   * Adds the notification to the waitQueue or to the collected list, depending on the capacity of each of those queues.
   * 
   * @param notification
   *          the notification being processed.
   */
  private void addToLists(final Notification notification) {
    // Displayed plus collected notifications are capped at 6. Example: with 4 visible and 2
    // collected, the seventh goes to waitQueue until a popup closes.
    if (visible.size() + collected.size() < NUMBER_OF_NOTIFICATIONS) {
      collected.add(notification);
    } else {
      waitQueue.add(notification);
    }
  }

  /**
   * Assigns a unique identifier to the notification provided if it doesn't already have one.
   * 
   * @param notification
   *          the notification being processed.
   */
  private void assignUniqueId(Notification notification) {
    // An id set by the caller is kept, which lets create() detect duplicates and replace() target
    // that id.
    if (notification.getId() != null) {
      return;
    }

    notification.setId(UUID.randomUUID().toString());
  }

  /**
   * Closes the notification corresponding to the unique id provided if found.
   * 
   * @param uniqueId
   *          the unique id to locate the right notification to close.
   */
  public synchronized void close(final String uniqueId) {
    AbstractNotificationPopup popupToClose = null;

    for (final AbstractNotificationPopup popup : visible) {
      // Ids compare ignoring case, and a null uniqueId matches nothing.
      if (popup.getNotification().getId().equalsIgnoreCase(uniqueId)) {
        popupToClose = popup;
        break;
      }
    }

    // Only displayed popups are closed here; collected or waiting notifications with this id stay
    // in place.
    if (popupToClose == null) {
      return;
    }

    final AbstractNotificationPopup finalPopup = popupToClose;

    // Popup work has to run on the SWT UI thread, so it is posted there.
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        finalPopup.fadeOutWithoutClosing();
        closePopup(finalPopup);
      }
    });
  }

  /**
   * Quick util method to close a popup's shell.
   * 
   * @param popup
   *          popup to close.
   */
  public synchronized void closePopup(AbstractNotificationPopup popup) {
    if (popup == null) {
      return;
    }

    Shell shell = popup.getShell();
    // Closing an already closed or disposed popup does nothing.
    if (shell == null || shell.isDisposed()) {
      return;
    }

    shell.close();
  }

  /**
   * Quick util method to cleanup after a popup is closed.
   * 
   * @param popup
   *          popup to remove references of.
   */
  public synchronized void closePopupCleanup(AbstractNotificationPopup popup) {
    // Frees a slot: restacks the remaining popups, then moves one waiting notification into
    // collected.
    visible.remove(popup);

    rearrangeNotifications();
    pickUpWaitQueue();
  }

  /**
   * Creates (adds to the proper queue) and opens the popup that corresponds to the notification object provided. If the notification's unique id is
   * duplicated of an already very active notification, a new one will not be added, and the same id will be returned.
   * 
   * @param notification
   *          the notification to be processed.
   * @return the unique identifier String for this notification.
   */
  public synchronized String create(final Notification notification) {
    // The first call needs an active workbench window, because the listeners are attached to its
    // shell.
    initializeWorkbenchWindowHandler();

    // prevent duplicates of the same notification
    if (exists(notification.getId())) {
      // A duplicate returns its id unchanged and is not queued again. A null id never matches
      // here.
      return notification.getId();
    }

    // Defaults must be set before addToLists, because the wait queue orders by priority.
    ensureProperNotification(notification);
    // The id is assigned after the duplicate check, so a generated id is never compared against
    // existing ones.
    assignUniqueId(notification);
    addToLists(notification);

    // forceDisplay lets the delayed display go ahead even while the workbench window is inactive.
    triggerSilentMode(notification.isForceDisplay());

    return notification.getId(); // also the same id being assigned to the notification internally
  }

  /**
   * Set the default priority and left side bar color if they were not set.
   * 
   * @param notification
   *          the notification being processed.
   */
  private void ensureProperNotification(final Notification notification) {
    // default priority
    if (notification.getPriority() == null) {
      notification.setPriority(Priority.NORMAL);
    }

    // default left side bar color
    if (notification.getLeftSideBarColor() == null) {
      switch (notification.getPriority()) {
      case LOW:
      case NORMAL:
        notification.setLeftSideBarColor(SideBarColor.GREEN);
        break;
      case HIGH:
        notification.setLeftSideBarColor(SideBarColor.YELLOW);
        break;
      case CRITICAL:
        notification.setLeftSideBarColor(SideBarColor.RED);
        break;
      default:
        notification.setLeftSideBarColor(SideBarColor.GREEN);
        break;
      }
    }
  }

  /**
   * Checks to see if the unique id provided already corresponds to a notification that is currently displayed, being silently collected or waiting in
   * the wait queue.
   * 
   * @param uniqueId
   *          the unique id of the notification to be processed.
   * @return true if the unique id already exists in one of the containers. False, otherwise.
   */
  private boolean exists(final String uniqueId) {
    // Searches displayed, then collected, then waiting notifications.
    for (final AbstractNotificationPopup popup : visible) {
      if (popup.getNotification().getId().equalsIgnoreCase(uniqueId)) {
        return true;
      }
    }

    for (final Notification notification : collected) {
      if (notification.getId().equalsIgnoreCase(uniqueId)) {
        return true;
      }
    }

    // Wait Queue already uses the safe .toArray(...)
    for (final Notification notification : waitQueue.toArray(new Notification[0])) {
      if (notification.getId().equalsIgnoreCase(uniqueId)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the last notification's position on the screen in order to allow subsequent notifications to be placed immediately above it.
   * 
   * @return the Y axis position after finding the last Notification shell.
   */
  public synchronized int getLastVisibleItemPosition() {
    // Returns -1 when nothing is shown; otherwise it returns the y of the last popup in display
    // order. Disposed popups are pruned during the scan.
    int y = -1;

    for (final Iterator<AbstractNotificationPopup> it = visible.iterator(); it.hasNext();) {
      final AbstractNotificationPopup popup = it.next();

      if (popup == null || popup.getShell() == null || popup.getShell().isDisposed()) {
        it.remove();
        continue;
      }

      y = popup.getShell().getLocation().y;
    }

    return y;
  }

  /**
   * Adds a listener to the workbench window in order to catch when its size changes and reset the notifications' positions on the screen.
   */
  private void initializeWorkbenchWindowHandler() {
    // Listeners are attached only once per manager.
    if (workbenchWindowListener != null) {
      return;
    }

    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window == null) {
      return;
    }
    workbenchWindowListener = new WorkbenchWindowPositionSizeListener();
    window.getShell().addControlListener(workbenchWindowListener);

    window.getShell().addShellListener(new ShellAdapter() {
      public void shellActivated(ShellEvent e) {
        activeWindow = true;
        // Only activation shows popups again; deiconifying just sets the flag.
        restoreVisibleNotification();
      }

      public void shellDeactivated(ShellEvent e) {
        // While the window is inactive, collected notifications are held back unless display is
        // forced.
        activeWindow = false;
      }

      public void shellIconified(ShellEvent e) {
        activeWindow = false;
      }

      public void shellDeiconified(ShellEvent e) {
        activeWindow = true;
      }
    });
  }

  /**
   * Restore the notification that is visible
   */
  private void restoreVisibleNotification() {
    if (visible.size() > 0) {
      Shell shell;
      for (AbstractNotificationPopup popup : visible) {
        shell = popup.getShell();
        if (shell == null || shell.isDisposed()) {
          continue;
        }
        shell.setVisible(true);
      }
    }
  }

  public synchronized boolean isNotificationVisible(final String uniqueId) {
    return exists(uniqueId);
  }

  /**
   * Quick utility used to open a NotificationPopup on the screen.
   * 
   * @param notification
   *          the Notification object to be displayed on the screen.
   */
  private void openNotification(final Notification notification) {
    AbstractNotificationPopup popup = null;
    // While the workbench shuts down nothing is opened, and a notification already taken from
    // collected gets no popup.
    boolean isClosing = PlatformUI.getWorkbench().isClosing();
    if (isClosing) {
      return;
    }
    if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
      collected.add(notification);
      return;
    }

    // Notifications with composite content get a CustomNotificationPopup and others the standard
    // one; both are parented to the active window's shell.
    if (notification.getCompositeContent() != null) {
      popup = new CustomNotificationPopup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    } else {
      popup = new NotificationPopup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    }

    popup.setNotification(notification);

    if (!visible.contains(popup)) {
      popup.open();
      visible.add(popup);
    }
  }

  /**
   * Quick utility used to pick up the next waiting notification and attempt to display it, or put it on the collected queue.
   */
  private void pickUpWaitQueue() {
    if (waitQueue.isEmpty()) {
      return;
    }

    // Moves one waiting notification per freed slot, taking the head in NotificationComparator
    // order. It shows after the silent-mode delay.
    collected.add(waitQueue.poll());

    // Passes false, so the moved notification's own forceDisplay is not used here.
    triggerSilentMode(false);
  }

  /**
   * Rearrange all currently open notification according to the new available space.
   */
  public synchronized void rearrangeNotifications() {
    if (visible.size() == 0) {
      return;
    }

    IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
    // The 4.x workbench has no active window any more while it closes the window and its shell
    // resizes: there is nothing to arrange then.
    if (window == null) {
      return;
    }
    Rectangle appRect = window.getShell().getBounds();
    // Stacking starts 38 px above the window's bottom edge and goes upward, 4 px apart and 151 px
    // in from the right edge. Example: window y=0 and height 800 with two 100 px popups give
    // y=658, then y=554.
    int y = appRect.y + appRect.height - 38;

    // TODO - need to reverse the list order?
    for (final Iterator<AbstractNotificationPopup> it = visible.iterator(); it.hasNext();) {
      AbstractNotificationPopup popup = it.next();

      if (popup == null || popup.getShell() == null || popup.getShell().isDisposed()) {
        it.remove();
        continue;
      }

      Point popupSize = popup.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);

      int x = appRect.x + appRect.width - popupSize.x - 151; // TODO need a constant for this
      y -= popupSize.y + 4; // TODO need a constant for this

      popup.getShell().setLocation(x, y);
    }
  }

  /**
   * Replaces the notification specified by the unique id provided, with the new notification provided using the specified parameters. The notification
   * is replaced and displayed to the user; if no notification with that id is known, the new one is created.
   * 
   * @param uniqueId
   *          The unique identifier of the notification to be replaced.
   * @param newNotification
   *          The new notification with settings to be replaced in the existing notification.
   * @return A String representing the unique identifier of the notification, or null if only a waiting notification was replaced.
   */
  public synchronized String replace(final String uniqueId, final Notification newNotification) {
    // If in silent mode, replace the notification in collected notification list
    if (this.silentModeTriggered) {
      // Only searched while a silent-mode delay is pending. Returning right after remove keeps the
      // for-each loop from going on over the changed list and frees the slot create() then fills.
      for (final Notification notification : collected) {
        if (notification.getId().equalsIgnoreCase(uniqueId)) {
          // Replace existing notification silently in the list
          collected.remove(notification);
          return create(newNotification);
        }
      }

    }

    // Need to find current popup and destroy after opening new one
    AbstractNotificationPopup popupToClose = null;

    for (final AbstractNotificationPopup popup : visible) {
      if (popup.getNotification().getId().equalsIgnoreCase(uniqueId)) {
        popupToClose = popup;
        break;
      }
    }

    // If the notification is not displayed, the wait queue is tried next, which falls back to
    // create().
    if (popupToClose == null) {
      return replaceInQueue(uniqueId, newNotification);
    }

    // Defaults and id are set now because the id is returned before the UI runnable opens the
    // popup.
    ensureProperNotification(newNotification);
    assignUniqueId(newNotification);

    final AbstractNotificationPopup finalPopup = popupToClose;

    // The new popup opens directly in the old one's slot, skipping the collected list and the
    // silent-mode delay.
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        finalPopup.fadeOutWithoutClosing();

        if (finalPopup.getShell() != null) {
          finalPopup.getShell().close();
        }

        visible.remove(finalPopup);
        rearrangeNotifications();

        // Open the new notification to replace the existing notification
        openNotification(newNotification);
      }
    });

    return newNotification.getId();
  }

  /**
   * Search the existing notification in wait queue and replace or create
   * 
   * @param uniqueId
   *          unique id of the notification
   * @param newNotification
   *          new notification to be replaced
   * 
   * @return new notification unique id, or null if only replaced
   */
  private String replaceInQueue(final String uniqueId, final Notification newNotification) {
    // Get the notification for the id
    Notification existingNotification = null;
    // Scans a snapshot array; if several match, the last one wins.
    for (Notification notification : waitQueue.toArray(new Notification[0])) {
      if (notification.getId().equalsIgnoreCase(uniqueId)) {
        existingNotification = notification;
      }
    }

    // With no waiting match, the new notification is created as usual and its id returned.
    if (existingNotification == null || !waitQueue.contains(existingNotification)) {
      // non existent just create the notification
      return create(newNotification);
    }

    waitQueue.remove(existingNotification);

    ensureProperNotification(newNotification);
    assignUniqueId(newNotification);
    // The replacement is queued by its own priority, so it may move ahead of or behind its old
    // place. null tells the caller it is still waiting.
    waitQueue.add(newNotification);

    return null;
  }

  /**
   * Displays all the collected notifications waiting to be displayed.
   */
  private synchronized void showCollectedNotifications() {
    if (collected.size() < 1) {
      return;
    }

    // collected is non-empty here, which matters because PriorityQueue rejects an initial capacity
    // below 1. Popups open lowest Priority ordinal first.
    final Queue<Notification> priorityQueue = new PriorityQueue<Notification>(collected.size(), new NotificationComparator());

    priorityQueue.addAll(collected);
    // Cleared before opening; a notification that finds no active window is put back.
    collected.clear();

    while (!priorityQueue.isEmpty()) {
      openNotification(priorityQueue.poll());
    }
    priorityQueue.clear();
  }

  /**
   * Starts a delay after which the collected notifications are displayed, provided the workbench window is active or display is forced; otherwise the
   * delay is started again.
   */
  private void triggerSilentMode(final boolean forceDisplay) {
    // While a delay is pending and the window is active, new arrivals wait for that delay. When
    // the window is inactive, another timer is started.
    if (silentModeTriggered && activeWindow) {
      return;
    }

    // With six or more collected, no new timer is started.
    if (collected.size() < NUMBER_OF_NOTIFICATIONS) {
      silentModeTriggered = true;
    } else {
      return;
    }

    // Runs on the UI thread after 800 ms. While the window is inactive and display is not forced,
    // it re-arms itself every 800 ms.
    Display.getDefault().timerExec(SILENT_MODE, new Runnable() {
      @Override
      public void run() {
        if (activeWindow || forceDisplay) {
          showCollectedNotifications();
          silentModeTriggered = false;
          if (!collected.isEmpty()) {
            triggerSilentMode(forceDisplay);
          }
        } else {
          triggerSilentMode(forceDisplay);
        }
      }
    });
  }

  /**
   * The control listener attached to the workbench window in order to catch when its size changes and reset the notifications' positions on the screen.
   */
  private class WorkbenchWindowPositionSizeListener implements ControlListener {
    /**
     * Moving or resizing the workbench window restacks the popups against its new bounds.
     */
    public void controlMoved(final ControlEvent e) {
      rearrangeNotifications();
    }

    public void controlResized(final ControlEvent e) {
      rearrangeNotifications();
    }
  }

  public IWorkbench getWorkbench() {
    return PlatformUI.getWorkbench();
  }

}
