/*
 * Renders one notification as a clickable, hover-highlighted entry of two stacked labels: its
 * title and its date. The constructor only sets up a one-column grid, and nothing is shown until
 * setNotification stores the notification and builds the labels, so it must be called with a
 * non-null notification before the item is laid out. Pressing any mouse button on the entry passes
 * a fresh, empty Event to the notification's more listener.
 */
package com.zendanix.edge.platform.optional.notifications.internal.menu;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.ui.internal.utils.ColorUtils;
import com.zendanix.edge.platform.optional.notifications.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.types.Notification;

import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class StatusPopupItem extends Composite {

    private Notification notification;
    private Label title;
    private Label time;
    private Display display = Display.getDefault();

    public StatusPopupItem(Composite parent, int style){
        super(parent, style);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 4;
        gridLayout.marginHeight = 4;
        gridLayout.verticalSpacing = 2;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);
    }

    public void setNotification(Notification notification){
        this.notification = notification;
        createContent();
    }

    private void createContent(){
        IBrandingService branding = Activator.getDefault().getBrandingService();

        title = new Label(this, SWT.WRAP);
        title.setText(notification.getWindowTitle());
        title.setForeground(ColorUtils.getSystemColor(display, SWT.COLOR_WIDGET_FOREGROUND));
        // Unread notifications get the "banner" font and read ones the "dialog" font, so the
        // title's look shows read state.
        title.setFont(branding.getFont(notification.isRead() ? "dialog" : "banner"));

        GridData layoutData = new GridData();
        // The 200-pixel width hint gives the wrapping label a width to wrap against; without it a
        // long title would widen the item instead of breaking onto more lines.
        layoutData.widthHint = 200;
        title.setLayoutData(layoutData);

        // The pattern gives the full weekday name, the day number, the full month name and the
        // four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, d MMMM yyyy");

        time = new Label(this, SWT.NONE);
        time.setText(formatter.format(notification.getNotificationDate()));
        time.setFont(branding.getFont("dialog"));

        // It reacts to mouseDown, so it fires on the first press of any button, not on a double
        // click.
        MouseListener itemDoubleClickListener = new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                notification.getMoreListener().handleEvent(new Event());
            }

        };

        // On hover the foreground and background system colors swap. On exit the background
        // returns to the system background lightened by 30 through ColorUtils, the color the popup
        // containers use, and the text returns to the normal foreground.
        MouseTrackListener hlListener = new MouseTrackAdapter() {

            @Override
            public void mouseEnter(MouseEvent e) {
                setBackground(ColorUtils.getSystemColor(display, SWT.COLOR_WIDGET_FOREGROUND));
                title.setForeground(ColorUtils.getSystemColor(display, SWT.COLOR_WIDGET_BACKGROUND));
                time.setForeground(ColorUtils.getSystemColor(display, SWT.COLOR_WIDGET_BACKGROUND));
            }

            @Override
            public void mouseExit(MouseEvent e) {
                setBackground(ColorUtils.getTransformed(display, display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), 30));
                title.setForeground(ColorUtils.getSystemColor(display, SWT.COLOR_WIDGET_FOREGROUND));
                time.setForeground(ColorUtils.getSystemColor(display, SWT.COLOR_WIDGET_FOREGROUND));
            }

        };

        addMouseListener(itemDoubleClickListener);
        addMouseTrackListener(hlListener);

        // SWT delivers mouse events to the control under the pointer, not to its parent, so both
        // labels need the same listeners for clicks and hover over the text to act on the whole
        // entry.
        title.addMouseListener(itemDoubleClickListener);
        title.addMouseTrackListener(hlListener);

        time.addMouseListener(itemDoubleClickListener);
        time.addMouseTrackListener(hlListener);

        pack();
    }

}
