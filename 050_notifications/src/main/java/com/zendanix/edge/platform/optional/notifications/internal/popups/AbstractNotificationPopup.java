/*
 * Builds and times a notification popup. createContents lays out the frame, getInitialLocation
 * asks NotificationManager where the stack currently ends, open starts the auto-close timer, and
 * close releases the close image and reports back to the manager. Subclasses fill only the content
 * area, and the notification must be set before open. Shared state lives in the
 * NotificationManager singleton, which supplies the last visible position and is told whenever a
 * popup goes away.
 */
package com.zendanix.edge.platform.optional.notifications.internal.popups;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.optional.notifications.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.internal.managers.NotificationManager;
import com.zendanix.edge.platform.optional.notifications.types.Disclaimer;
import com.zendanix.edge.platform.optional.notifications.types.Notification;
import com.zendanix.edge.platform.optional.notifications.types.SideBarColor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the notification popups: a borderless tool shell over the workbench window, stacked by
 * the NotificationManager above the popups already shown. Next to the notification's side bar
 * colour it shows the window title with a close button, the subclass's content area, and the
 * "more" link and the disclaimer check box when the notification has them. It closes itself after
 * the notification's display time (in ms; 0 keeps it open) and then frees its place in the
 * NotificationManager.
 */
public abstract class AbstractNotificationPopup extends Window {

  /**
   * Distances of the stack from the bottom and right edges of the workbench window, and between
   * two popups, as NotificationManager.rearrangeNotifications places them.
   */
  private static final int BOTTOM_OFFSET = 38;
  private static final int RIGHT_OFFSET = 151;
  private static final int GAP = 4;

  private static final int SIDE_BAR_WIDTH = 6;

  /** Branding image of the close button. */
  private static final String CLOSE_IMAGE = "notification_close";

  /**
   * Must be set before open, because createContents and open read it without a null check.
   */
  protected Notification notification;

  /**
   * The width of the title row, set when the contents are created: content areas should be at least
   * this wide.
   */
  protected int minWidth;

  /**
   * Held so that close can dispose it. It is null before the contents are built and after closing.
   */
  private Image closeImage;

  public AbstractNotificationPopup(Shell parentShell) {
    super(parentShell);
    // No trim, always on top, a tool window that takes no focus, so a popup does not pull input
    // away from the workbench.
    setShellStyle(SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
    // open returns at once instead of running an event loop, which lets open start the close timer
    // right after the shell appears.
    setBlockOnOpen(false);
  }

  public Notification getNotification() {
    return notification;
  }

  public void setNotification(Notification notification) {
    this.notification = notification;
  }

  /**
   * Fills the content area, a composite with a one-column grid layout.
   */
  protected abstract void createContentArea(Composite parent);

  @Override
  protected Control createContents(Composite parent) {
    IBrandingService branding = Activator.getDefault().getBrandingService();
    Color background = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    // The parent shows only through the one-pixel margins set below, and these margins form the
    // border.
    parent.setBackground(branding.getColor("notification_border"));

    // a one-pixel frame in the border colour around the side bar and the body
    Composite frame = new Composite(parent, SWT.NONE);
    frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    frame.setBackground(background);
    GridLayout frameLayout = new GridLayout(2, false);
    frameLayout.marginWidth = 0;
    frameLayout.marginHeight = 0;
    frameLayout.horizontalSpacing = 0;
    frame.setLayout(frameLayout);
    ((GridLayout) parent.getLayout()).marginWidth = 1;
    ((GridLayout) parent.getLayout()).marginHeight = 1;

    Composite sideBar = new Composite(frame, SWT.NONE);
    GridData sideBarData = new GridData(SWT.FILL, SWT.FILL, false, true);
    sideBarData.widthHint = SIDE_BAR_WIDTH;
    sideBar.setLayoutData(sideBarData);
    sideBar.setBackground(parent.getDisplay().getSystemColor(getSideBarColor(notification.getLeftSideBarColor())));

    Composite body = new Composite(frame, SWT.NONE);
    body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    body.setBackground(background);
    body.setLayout(new GridLayout(1, false));

    // The title row's preferred width is measured before the content exists, so subclasses can
    // read minWidth inside createContentArea.
    minWidth = createTitleRow(body, branding).computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

    Composite content = new Composite(body, SWT.NONE);
    content.setBackground(background);
    content.setLayout(new GridLayout(1, false));
    createContentArea(content);

    // The link appears only when both the label and the listener are present.
    if (notification.getMoreLabel() != null && notification.getMoreListener() != null) {
      Link more = new Link(body, SWT.NONE);
      more.setBackground(background);
      more.setText("<a>" + notification.getMoreLabel() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
      more.addListener(SWT.Selection, notification.getMoreListener());
      more.setData("id", "moreLink"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    Disclaimer disclaimer = notification.getDisclimer();
    if (disclaimer != null) {
      Button disclaimerButton = new Button(body, SWT.CHECK);
      disclaimerButton.setBackground(background);
      disclaimerButton.setText(disclaimer.getDisclaimerText());
      disclaimerButton.addSelectionListener(disclaimer.getSelectionListener());
      disclaimerButton.setData("id", "disclaimerButton"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return frame;
  }

  /**
   * The window title and the close button, on the branding's title colour.
   */
  private Composite createTitleRow(Composite parent, IBrandingService branding) {
    Color titleBackground = branding.getColor("notification_title");
    Composite titleRow = new Composite(parent, SWT.NONE);
    titleRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    titleRow.setBackground(titleBackground);
    titleRow.setLayout(new GridLayout(2, false));

    Label title = new Label(titleRow, SWT.NONE);
    title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    title.setBackground(titleBackground);
    title.setFont(branding.getFont("banner"));
    // A null title leaves the label empty, but it still takes its place in the row.
    if (notification.getWindowTitle() != null) {
      title.setText(notification.getWindowTitle());
    }

    // The image also sizes the close canvas, so the branding must provide it. It is kept in the
    // field so that close can dispose it.
    closeImage = branding.getImage(CLOSE_IMAGE);
    Canvas close = new Canvas(titleRow, SWT.NONE);
    Rectangle imageBounds = closeImage.getBounds();
    close.setLayoutData(new GridData(imageBounds.width, imageBounds.height));
    close.addPaintListener(new CloseButtonPaintListener(titleBackground, closeImage));
    // Releasing the mouse runs the notification's close listener, if there is one, and then closes
    // the popup.
    close.addListener(SWT.MouseUp, event -> {
      if (notification.getCloseListener() != null) {
        notification.getCloseListener().handleEvent(event);
      }
      close();
    });
    close.setData("id", "closeButton"); //$NON-NLS-1$ //$NON-NLS-2$
    return titleRow;
  }

  /**
   * RED and YELLOW map to the system colours of the same name. Any other value, null included,
   * gives dark green.
   */
  private static int getSideBarColor(SideBarColor color) {
    if (color == SideBarColor.RED) {
      return SWT.COLOR_RED;
    }
    if (color == SideBarColor.YELLOW) {
      return SWT.COLOR_YELLOW;
    }
    return SWT.COLOR_DARK_GREEN;
  }

  /**
   * Above the last popup shown, or at the bottom right of the workbench window when none is.
   */
  @Override
  protected Point getInitialLocation(Point initialSize) {
    Rectangle window = getParentShell().getBounds();
    // A negative value means no popup is visible. Otherwise the value is the y coordinate that the
    // new popup, plus the gap, must sit above.
    int last = NotificationManager.getInstance().getLastVisibleItemPosition();
    int bottom = last < 0 ? window.y + window.height - BOTTOM_OFFSET : last;
    // Example: a window at (0,0) sized 1000x800, no popup shown and a popup of 300x100 give x =
    // 1000 - 300 - 151 = 549 and y = 800 - 38 - 100 - 4 = 658.
    return new Point(window.x + window.width - initialSize.x - RIGHT_OFFSET, bottom - initialSize.y - GAP);
  }

  @Override
  public int open() {
    int result = super.open();
    int time = notification.getNotificationTime();
    // A time of zero or less starts no timer, so the popup stays open until something closes it.
    if (time > 0) {
      getShell().getDisplay().timerExec(time, () -> {
        // The popup may already have been closed when the timer fires, and then nothing is done.
        if (getShell() != null && !getShell().isDisposed()) {
          fadeOutWithoutClosing();
          close();
        }
      });
    }
    return result;
  }

  /**
   * Hides the popup at once, leaving it open: the caller closes it.
   */
  public void fadeOutWithoutClosing() {
    Shell shell = getShell();
    // Does nothing before open or after the shell has been disposed.
    if (shell == null || shell.isDisposed()) {
      return;
    }
    shell.setAlpha(0);
    shell.setVisible(false);
  }

  /**
   * Closes the shell (also when it is closed directly) and frees the popup's place in the
   * NotificationManager, which then moves the remaining popups and shows a waiting notification.
   */
  @Override
  public boolean close() {
    boolean closed = super.close();
    if (closeImage != null) {
      closeImage.dispose();
      closeImage = null;
    }
    // Reached from the timer and from the close button as well, since both of them call close.
    NotificationManager.getInstance().closePopupCleanup(this);
    return closed;
  }
}
