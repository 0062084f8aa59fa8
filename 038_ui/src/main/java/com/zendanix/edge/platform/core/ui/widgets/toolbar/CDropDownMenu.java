package com.zendanix.edge.platform.core.ui.widgets.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A Link with drop-down menu icon.
 */
public class CDropDownMenu {
    /**
     * Width of drop-down link.
     */
    public static final int WIDTH = 38;

    private Link dropDown;

    /**
     * Constructor.
     *
     * @param parent Parent composite.
     */
    public CDropDownMenu(Composite parent) {
        // Starts with no menu and excluded from layout, so it takes no space. hideMenu must run
        // before addItem or getItemsCount, because those read the menu without a null check.
        dropDown = new Link(parent, SWT.NONE);
        dropDown.setLayoutData(new GridData(SWT.RIGHT));
        ((GridData) dropDown.getLayoutData()).exclude = true;
    }

    /**
     * Adds a separator to the drop-down menu.
     */
    public void addSeparator() {
        Menu menu = dropDown.getMenu();
        new MenuItem(menu, SWT.SEPARATOR);
    }

    /**
     * Adds item to the drop-down menu.
     *
     * @param toolbar The Toolbar to use.
     * @param text The item text.
     * @param image The item image.
     * @param listener The listener to add.
     * @param data The data to associate with an item.
     */
    public void addItem(final ToolBar toolbar, final String text, final Image image, final SelectionListener listener, final Object data) {
        Menu menu = dropDown.getMenu();

        // Taken before the new item is added, so showing the link and adding the listener happen
        // only on the first item.
        boolean wasEmpty = getItemsCount() == 0;

        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText( text == null ? "" : text);
        item.setImage(image);
        item.addSelectionListener(listener);
        item.setData(data);
        // The label is » plus the non-separator count, so three items give "»3". The <a> tag makes
        // the Link fire Selection when clicked.
        dropDown.setText("<a>\u00bb" + getItemsCount() + "</a>");
        dropDown.setMenu(menu);
        if (wasEmpty) {
            dropDown.setEnabled(true);
            dropDown.setVisible(true);
            dropDown.setToolTipText("Show Applications List");
            ((GridData) dropDown.getLayoutData()).exclude = false;
            // Registered once per empty-to-filled cycle; hideMenu removes it, so clicks never open
            // the menu twice.
            dropDown.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    Rectangle rect = dropDown.getBounds();
                    // Opens the menu just below the link's bottom-left corner, converted to screen
                    // coordinates through the toolbar.
                    Point pt = new Point(rect.x, rect.y + rect.height);
                    pt = toolbar.toDisplay(pt);
                    menu.setEnabled(true);
                    menu.setLocation(pt.x, pt.y);
                    menu.setVisible(true);
                }
            });
        }
        // Needed after changing exclude, or the parent keeps the old spacing.
        dropDown.getParent().layout();
    }

    /**
     * Hides drop-down menu and its link.
     *
     * @param parent Parent toolbar.
     */
    public void hideMenu(final ToolBar parent) {
        // Disposing the old menu also disposes its items. The new empty menu makes getItemsCount
        // return 0, so the next addItem shows the link again.
        Menu menu = dropDown.getMenu();
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        menu = new Menu(parent.getShell(), SWT.POP_UP | SWT.V_SCROLL);
        dropDown.setMenu(menu);
        dropDown.setEnabled(false);
        dropDown.setVisible(false);
        ((GridData) dropDown.getLayoutData()).exclude = true;
        dropDown.getParent().layout();
        // Cleared so the next first addItem registers exactly one listener.
        for (Listener item : dropDown.getListeners(SWT.Selection)) {
            dropDown.removeListener(SWT.Selection, item);
        }
    }

    /**
     * Returns items count.
     *
     * @return Count of menu items without separators.
     */
    public int getItemsCount() {
        int result = 0;
        for (MenuItem item : dropDown.getMenu().getItems()) {
            // Separators are not counted, so they never change the shown number.
            if ((item.getStyle() & SWT.SEPARATOR) == 0) {
                result++;
            }
        }
        return result;
    }

}
