/*
 * Builds the workbench side bar as a single column: a preference-backed sash holding two titled
 * tool groups, with a thin spacer strip under it. The tool groups are filled from menu
 * contributions through a SideBarSashManager. That manager is updated again whenever a workbench
 * page opens and whenever refreshToolsSideBar is called. Construction needs an active workbench
 * window, and the base constructor records this object as the shared instance.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.Messages;
import com.zendanix.edge.platform.core.ui.internal.commands.managers.SideBarSashManager;
import com.zendanix.edge.platform.core.ui.internal.widgets.PrefStoreSideBarSash;
import com.zendanix.edge.platform.core.ui.internal.widgets.SideBarSash;
import com.zendanix.edge.platform.core.ui.internal.widgets.SideBarSashGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

/**
 * Side bar containing the tools groups contributed to the sidebar toolbar.
 * 
 */
public class CApplicationSideBar extends AbstractCApplicationSideBar {
	private SideBarSashManager menuManager;
	private SideBarSash toolsBar;
	private Composite spacer;

	/**
	 * @param parent
	 *            - parent composite
	 * @param style
	 *            - SWT style
	 */
	public CApplicationSideBar(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 2;
		setLayout(layout);

		// The tools bar is created before the spacer, so in the single-column grid the spacer sits
		// below it.
		toolsBar = createToolsBar();
		spacer = createSpacer();

		setVisible(true);
	}

	private Composite createSpacer() {
		Composite spacer = new Composite(this, SWT.NONE);
		spacer.setData("id", "sidebbar_spacer");
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.heightHint = 3;
		spacer.setLayoutData(gd);
		spacer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		return spacer;
	}

	/**
	 * Only the colour changes, gray when v is true and the widget background otherwise, so the 3
	 * pixel strip keeps its space in both cases.
	 */
	public void setSpacerVisible(boolean v) {
		Color c = v ? Display.getDefault().getSystemColor(SWT.COLOR_GRAY)
				: Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		spacer.setBackground(c);
	}

	private SideBarSash createToolsBar() {
		PrefStoreSideBarSash toolsBar = new PrefStoreSideBarSash(this);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumHeight = 30;
		data.widthHint = 135;
		toolsBar.setLayoutData(data);
		SideBarSashGroup gr1 = new SideBarSashGroup(toolsBar, "helperapps");
		gr1.setTitle(Messages.sidebar_helper_apps);

		SideBarSashGroup gr2 = new SideBarSashGroup(toolsBar, "redapps");
		gr2.setTitle(Messages.sidebar_red_apps);

		// Laying out and packing here gives the sash its size before the manager is created and
		// contributions are added.
		this.layout();
		toolsBar.pack();
		menuManager = new SideBarSashManager(toolsBar);
		// register menus, add listeners
		IMenuService menuService = Activator.getService(IMenuService.class);

		menuService.populateContributionManager(menuManager,
				"toolbar:com.zendanix.edge.toolbar.sidebar");
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPageListener(new IPageListener() {

			@Override
			public void pageOpened(IWorkbenchPage page) {
				// A newly opened page can change which contributed items apply, so the manager
				// rebuilds with force.
				menuManager.update(true);
			}

			@Override
			public void pageClosed(IWorkbenchPage page) {
			}

			@Override
			public void pageActivated(IWorkbenchPage page) {
			}
		});
		toolsBar.addSideBarSashListeners();

		return toolsBar;
	}

	@Override
	public Composite getToolsSideBar() {
		return toolsBar;
	}

	/**
	 * Update content of the SideBar.
	 */
	@Override
	public void refreshToolsSideBar(boolean force) {
		// The force argument is not used; every call forces a full update.
		menuManager.update(true);
	}

}
