/*
 * Base for a status-area item that owns a list of notifications and shows them in a popup menu
 * anchored to its status control. Subclasses supply the notifications and two controls: one for
 * the status bar and one for the popup's footer. StatusControlContribution.updateItems creates the
 * status-bar control and stores it through setControl, which must happen before showPopup.
 * showPopup builds and places the popup and installs listeners and filters that route to
 * hidePopup; hidePopup removes them again.
 */
package com.zendanix.edge.platform.optional.notifications.status.types;

import com.zendanix.edge.platform.optional.notifications.internal.menu.StatusPopupItem;
import com.zendanix.edge.platform.optional.notifications.internal.menu.StatusPopupItemSep;
import com.zendanix.edge.platform.optional.notifications.internal.menu.StatusPopupMenu;
import com.zendanix.edge.platform.optional.notifications.types.Notification;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractStatusItems {

    private StatusPopupMenu statusMenuPopup;

    /**
     * One listener instance is shared by every shell and menu registration, so hidePopup can
     * remove it by identity.
     */
    private Listener shellListener;

    private DisplayFilter displayFilter;

    /**
     * Anchor for placing the popup; it stays null until setControl is called.
     */
    private Control control;

    /**
     * Remembered so that hidePopup detaches from the same shell showPopup attached to, even if
     * another window has become active since.
     */
    private Shell popupShell;

    /**
     * Each status item which inherits from this abstract item class must implement this method. Is returning a list of
     * notifications relative to the status item.
     * 
     * @return List<Notification> return the list of notifications relative to the implemented status item.
     */
    public abstract List<Notification> getItems();

    public abstract Control getControl(Composite parent);

    public abstract Control getControlOnMenu(Composite parent);
    
    public void setControl(Control control) {
        this.control = control;
    }

    /**
     * Returns the number of unread notification related to this status item;
     * 
     * @return int number of unread notification related to this status item;
     */
    public int getUnreadItems() {
        // Counts notifications whose isRead is false; an empty list yields 0.
        int count = 0;
        List<Notification> items = getItems();
        for (Notification notif : items) {
            if( notif.isRead() == false){
                count ++;
            }
        }
        return count;
    }

    public void showPopup() {
        popupShell = getShell();
        this.statusMenuPopup = new StatusPopupMenu(popupShell, SWT.NONE);

        shellListener = new Listener() {
            public void handleEvent(Event e) {
                hidePopup();
            }
        };
        getShell().addListener(SWT.Deactivate, shellListener);
        getShell().addListener(SWT.Iconify, shellListener);

        // Opening any menu-bar menu, or selecting a menu-bar item that has no menu, also closes
        // the popup.
        for (MenuItem item : getShell().getMenuBar().getItems()) {
            if (item.getMenu() != null) {
                item.getMenu().addListener(SWT.Show, shellListener);
            } else {
                item.addListener(SWT.Selection, shellListener);
            }
        }

        /* --------------------------------- */
        /* Populate Notification popup menu */
        /* --------------------------------- */

        Composite itemsContainer = statusMenuPopup.getItemsContainer();

        List<Notification> items = getItems();
        int currElement = 0;
        int nullCount = items.size();
        for (Notification notif : items) {
            StatusPopupItem item = new StatusPopupItem(itemsContainer, SWT.NONE);
            item.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, false));
            item.setNotification(notif);
            currElement++;


            // Separators go only between items. With 3 notifications, separators follow the first
            // and second, giving 2; an empty list adds neither items nor separators.
            if (currElement < nullCount) { 
                StatusPopupItemSep sep = new StatusPopupItemSep(itemsContainer, SWT.NONE);
                sep.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, false));
            }
        }
        
        /* ------------------------------- */
        /* Check bottom convenience status */
        /* ------------------------------- */
        getControlOnMenu(statusMenuPopup.getStatusCopyContainer());

        statusMenuPopup.layout(true);
        statusMenuPopup.pack();
        statusMenuPopup.createRegion(control.getBounds());
        Rectangle rect = control.getBounds();

        // Aligns the popup's right edge with the control's right edge and puts its bottom one
        // pixel below the control's bottom. For example, control x 500, width 40 and popup width
        // 300 give x 240. The point is then mapped through control.toDisplay.
        int x = rect.x + rect.width - statusMenuPopup.getBounds().width;
        int y = rect.y + rect.height - statusMenuPopup.getBounds().height + 1;
        Point pt = new Point(x, y);
        pt = control.toDisplay(pt);
        statusMenuPopup.setLocation(pt);
        
        displayFilter = new DisplayFilter();
        // Display filters see mouse-down and move events for every shell, so clicks outside the
        // popup and window moves can close it.
        getDisplay().addFilter(SWT.MouseDown, displayFilter);
        getDisplay().addFilter(SWT.Move, displayFilter);

        statusMenuPopup.applyCanvasState();
        statusMenuPopup.setVisible(true);
    }

    /**
     * Call only after showPopup. Removes exactly the listeners and filters it added, looked up on
     * the shell that showPopup used.
     */
    public void hidePopup() {
        statusMenuPopup.setVisible(false);

        popupShell.removeListener(SWT.Deactivate, shellListener);
        popupShell.removeListener(SWT.Iconify, shellListener);

        getDisplay().removeFilter(SWT.MouseDown, displayFilter);
        getDisplay().removeFilter(SWT.Move, displayFilter);

        for (MenuItem item : popupShell.getMenuBar().getItems()) {
            if (item.getMenu() != null) {
                item.getMenu().removeListener(SWT.Show, shellListener);
            } else {
                item.removeListener(SWT.Selection, shellListener);
            }
        }
    }

    private final class DisplayFilter implements Listener {
        public void handleEvent(Event e) {
            if (e.type == SWT.Move) {
                hidePopup();
            } else if (e.type == SWT.MouseUp) {
                e.type = SWT.NONE;
                getDisplay().removeFilter(SWT.MouseUp, this);
            } else if (e.type == SWT.MouseDown && e.widget instanceof Control && !itemIsEvented((Control) e.widget)) {
                e.type = SWT.NONE;
                hidePopup();
                // Swallow the mouse-up that follows this mouse-down
                getDisplay().addFilter(SWT.MouseUp, this);
            }
        }

        /**
         * Walks up the parent chain, returning true at the first StatusPopupItem and false on
         * reaching a Shell. Clicks on an item's child controls therefore keep the popup open.
         */
        private boolean itemIsEvented(Control control) {
            if (control instanceof StatusPopupItem) {
                return true;
            } else if (control instanceof Shell) {
                return false;
            } else {
                return itemIsEvented(control.getParent());
            }
        }
    }

    /**
     * Gets the shell of the active workbench window
     * 
     * @return the active workbench window shell
     */
    private Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Usable only after showPopup has set popupShell.
     */
    private Display getDisplay() {
        return popupShell.getDisplay();
    }
}
