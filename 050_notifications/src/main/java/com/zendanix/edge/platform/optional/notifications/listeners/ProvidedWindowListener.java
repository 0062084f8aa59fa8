/*
 * On any event it is attached to, opens a notification dialog showing a given composite over the
 * active workbench window. It optionally closes the originating notification first.
 */
package com.zendanix.edge.platform.optional.notifications.listeners;

import com.zendanix.edge.platform.optional.notifications.internal.dialogs.NotificationDialog;
import com.zendanix.edge.platform.optional.notifications.internal.managers.NotificationManager;
import com.zendanix.edge.platform.optional.notifications.types.Notification;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ProvidedWindowListener implements Listener {

    /**
     * Style values are bit flags that can be combined; for example, ONLY_OK | CLOSE_NOTIFICATION
     * is 5. OK_CANCEL is zero, meaning no flag is set. Only CLOSE_NOTIFICATION is tested here; the
     * whole value is passed to the dialog.
     */
    public static final int OK_CANCEL = 0;
    public static final int ONLY_OK = 1;
    public static final int ONLY_CANCEL = 2;
    public static final int CLOSE_NOTIFICATION = 4;
    public static final int NO_BUTTONS = 8;
    public static final int REDAPP = 16;

    private final int style;

    private final Composite composite;
    private final Notification notification;

    /**
     * Sets the style to OK_CANCEL, so the notification is not closed when the dialog opens.
     */
    public ProvidedWindowListener(Notification notif, Composite comp) {
        this.style = OK_CANCEL;
        this.notification = notif;
        this.composite = comp;
    }

    public ProvidedWindowListener(Notification notif, Composite comp, int style) {
        this.style = style;
        this.notification = notif;
        this.composite = comp;
    }

    @Override
    public void handleEvent(Event event) {

        if ((style & CLOSE_NOTIFICATION) != 0) {
            NotificationManager.getInstance().close(notification.getId());
        }

        Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final NotificationDialog dialog = new NotificationDialog(window, composite, style);
        dialog.setText(notification.getWindowTitle());
        dialog.open();
    }
}
