/*
 * Builds a one-column side bar whose items come from menu contributions under SIDEBAR_ID, filled
 * into a SideBarManager that is given this composite. Two item containers exist: one laid into the
 * bar itself and one parked, hidden, on a separate Shell until a click reported by the manager
 * moves it into a popup. The constructor order matters: both containers exist before the manager
 * is created, the click listener is added before items are populated, and the border flag is set
 * before the first update. The popup Shell is built lazily on the first click and rebuilt after it
 * has been disposed.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets;

import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.commands.managers.SideBarManager;
import com.zendanix.edge.platform.core.ui.widgets.CToolBarPopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.menus.IMenuService;

/**
 * This class provide the side bar for the application
 */
@Deprecated
public class CToolsSideBar extends Composite {

	public static final String SIDEBAR_ID = "toolbar:com.zendanix.edge.toolbar.sidebar";//$NON-NLS-1$

	private SideBarManager sideBarManager;

	private Composite items;
	private Composite popupItemsContainer;
	private Shell popup;

	/**
	 * Both images are fetched from the Activator when the class is first initialized, before any
	 * instance exists.
	 */
	public static final Image DOWN_IMG = Activator.getDefault().getImage("images/button_down.png"); //$NON-NLS-1$

	public static final Image UP_IMG = Activator.getDefault().getImage("images/button_up.png");  //$NON-NLS-1$

	public Composite getPopupItemsContainer() {
		return popupItemsContainer;
	}

	/**
	 * @param parent
	 * @param style
	 */
	public CToolsSideBar(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		items = createItemsContainer(this, SWT.NONE);
		// This container sits on its own hidden Shell with a border; preparePopup later moves it
		// into the popup.
		popupItemsContainer = createItemsContainer(new Shell(), SWT.BORDER);
		popupItemsContainer.setVisible(false);

		// The manager is created only after both containers exist, so getItemsContainer and
		// getPopupItemsContainer already return them.
		sideBarManager = new SideBarManager(this);
		addMouseHoverListener();
		populateItems();
		// Only the BORDER bit of the style is forwarded to the manager, then a first update lays
		// out the populated items.
		boolean isBorder = ((style & SWT.BORDER) == SWT.BORDER);
		setBorder(isBorder);
		updateItems();
	}

	private Composite createItemsContainer(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		// The 4 px bottom margin and the 135 px width hint apply to both the in-bar container and
		// the popup container.
		gridLayout.marginBottom = 4;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 2;
		composite.setLayout(gridLayout);

		GridData gd = new GridData();
		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.widthHint = 135;
		composite.setLayoutData(gd);
		return composite;
	}

	/**
	 * Create items of the side bar
	 */
	public void populateItems() {
		IMenuService menuService = Activator.getService(IMenuService.class);
		menuService.populateContributionManager(sideBarManager, SIDEBAR_ID);
	}

	/**
	 * 
	 * Update items of the side bar
	 */
	public void updateItems() {
		sideBarManager.update(true);
	}

	/**
	 * @return the items
	 */
	public Composite getItemsContainer() {
		return items;
	}

	/**
	 * Returns the allowed height of the side bar
	 * 
	 * @return the allowed height
	 */
	public int getAllowedHeight() {
		return sideBarManager.getAllowedHeight();
	}

	/**
	 * Sets the allowed height of the side bar
	 * 
	 * @param allowedHeight
	 */
	public void setAllowedHeight(int allowedHeight) {
		sideBarManager.setAllowedHeight(allowedHeight);
	}

	/**
	 * Adds a listener that toggles the popup with the side bar items
	 */
	public void addMouseHoverListener() {
		sideBarManager.addMouseListener(new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The popup is created on the first click and again whenever the previous one has
				// been disposed.
				if (popup == null || popup.isDisposed()) {
					popup = preparePopup();
				}
				// Each event flips visibility; only when showing is the popup positioned and laid
				// out before it opens.
				boolean visible = !popup.isVisible();
				if (visible) {
					setPopupLocation(popup);
					popup.layout();
					popup.open();
				}
				popup.setVisible(visible);
			}
		});
	}

	public void setBorder(boolean isBorder) {
		sideBarManager.setBorder(isBorder);
	}

	public boolean isBorder() {
		return sideBarManager.isBorder();
	}

	public Label getExpandableIndicator() {
		return sideBarManager.getDownNarrow();
	}

	public void hidePopup() {
		if (popup != null && !popup.isDisposed() && popup.getVisible()) {
			popup.setVisible(false);
		}
	}

	private void setPopupLocation(Shell popup) {
		Display display = Display.getCurrent();
		// Maps the point (-1, -2) from the expandable indicator's coordinates to display
		// coordinates, so the popup's top-left corner lands one pixel left of and two pixels above
		// the indicator's origin.
		Point p = display.map(sideBarManager.getDownNarrow(), null, -1, -2);
		popup.setLocation(p.x, p.y);
	}

	private Shell preparePopup() {
		CToolBarPopup popup = new CToolBarPopup();
		// The shared container is moved into the new popup and shown; pack then sizes the popup to
		// it, and it stays hidden until the click listener opens it.
		popupItemsContainer.setParent(popup);
		popupItemsContainer.setVisible(true);
		// The container is moved back to a hidden Shell before the popup disposes its children.
		popup.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				popupItemsContainer.setParent(new Shell());
				popupItemsContainer.setVisible(false);
			}
		});
		popup.pack();
		popup.setVisible(false);
		return popup;
	}

	/**
	 * @return the sideBarManager
	 */
	public SideBarManager getSideBarManager() {
		return sideBarManager;
	}
}
