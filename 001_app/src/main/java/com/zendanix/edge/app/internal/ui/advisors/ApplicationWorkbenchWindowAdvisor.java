package com.zendanix.edge.app.internal.ui.advisors;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.app.internal.menu.factories.ToolsMenuManager;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.commands.managers.SideBarSashManager;
import com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.items.AppsContributionManager;
import com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.items.AppsStore;
import com.zendanix.edge.platform.core.ui.widgets.CApplicationLauncher;
import com.zendanix.edge.platform.core.ui.widgets.CApplicationSideBar;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.renderers.swt.MenuManagerRenderer;
import org.eclipse.e4.ui.workbench.renderers.swt.TrimmedPartLayout;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.menus.IMenuService;

/**
 * Sets up the main window: size, title, cool bar, and the launcher and sidebar trim.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	protected static final String LAUNCHER_ID = "menu:com.zendanix.edge.toolbar.launcher";

	public static final String WEB_PROPERTIES_PLUGIN = "com.zendanix.edge.dynamo.flow";
	public static final String USE_FAT_SIDEBAR = "fatSidebar";

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// set width and height the same as screen resolution
		Rectangle r = PlatformUI.getWorkbench().getDisplay().getBounds();
		// Display.getBounds covers all monitors, so two 1920x1080 screens side by side give
		// 3840x1080. A window restored from saved state keeps its saved size.
		configurer.setInitialSize(new Point(r.width, r.height));

		// Eclipse 4.x shows the window's top trim, which holds the launcher, only with the cool bar;
		// the cool bar itself gets no items, and an empty tool bar is not shown.
		configurer.setShowCoolBar(Activator.getDefault().isUseToolbarAndSidebar());
		configurer.setShowStatusLine(true);
		configurer.setShowMenuBar(true);
		configurer.setShowProgressIndicator(true);
		configurer.setTitle(getApplicationName());
		PlatformUI.getPreferenceStore().setValue("LOCK_TRIM", true);
	}

	@Override
	public void postWindowOpen() {
		IActionBarConfigurer configurer = getWindowConfigurer().getActionBarConfigurer();
		ICoolBarManager coolBarManager = configurer.getCoolBarManager();
		// The cool bar holds no items of its own, and its layout is locked.
		coolBarManager.setLockLayout(true);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	/**
	 * The suffix is appended with no separator, so a suffix " Dev" must carry its own space. If it
	 * is missing, the title is the app name alone and a warning is logged.
	 */
	private static String getApplicationName() {
		StringBuilder builder = new StringBuilder();
		builder.append(Messages.app_name);
		
		try {
			IConfigService config = Activator.getDefault().getConfigService(); 
			builder.append(config.getLocalProperty("suffix", "com.zendanix.edge.app"));				
		} catch (ConfigKeyNotFoundException e) {
			logger.warning("Couldn't found suffix variable", e);
		}
		
		return builder.toString();
	}
	
	/**
	 * Eclipse 4.x never calls createWindowContents, so the window contents are completed here, once
	 * the window exists: its shell is laid out by a TrimmedPartLayout, whose trim composites hold
	 * the launcher (top) and the side bar (right).
	 */
	@Override
	public void postWindowCreate() {
		Shell shell = getWindowConfigurer().getWindow().getShell();
		TrimmedPartLayout layout = (TrimmedPartLayout) shell.getLayout();

		// Update with latest application launcher items.
		new AppsContributionManager().loadApps(LAUNCHER_ID, AppsStore.getApps(), isSsoUser());

		// Update with latest tools items.
		new ToolsMenuManager().updateItems();
		// Eclipse 4.x has rendered the main menu before this hook, so the Tools menu takes in the
		// contribution just added only when its contributions are removed and processed again.
		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		MMenu tools = (MMenu) window.getService(EModelService.class).find("tools", window.getService(MWindow.class).getMainMenu()); //$NON-NLS-1$
		MenuManagerRenderer renderer = (MenuManagerRenderer) tools.getRenderer();
		renderer.cleanUp(tools);
		renderer.processContributions(tools, tools.getElementId(), false, false);

		// Add trim elements (application launcher and sidebar).
		addApplicationLauncherTrim(shell, layout);
		addSidebarTrim(shell, layout);

		// Lays the shell out again so the added trim gets positioned.
		shell.layout();
	}

	private void addApplicationLauncherTrim(Shell shell, TrimmedPartLayout layout) {
		if (Activator.getDefault().isUseToolbarAndSidebar()) {
			// First in the top trim, left of the space that the trim keeps free after its tool bars.
			new CApplicationLauncher(layout.getTrimComposite(shell, SWT.TOP), SWT.NONE).moveAbove(null);
		}
	}

	/**
	 * Without launcher and sidebar trim, sidebar contributions go to a SideBarSashManager instead.
	 * If the menu service is unavailable, they are dropped and only an error is logged.
	 */
	private void addSidebarTrim(Shell shell, TrimmedPartLayout layout) {
		if (Activator.getDefault().isUseToolbarAndSidebar()) {
			new CApplicationSideBar(layout.getTrimComposite(shell, SWT.RIGHT), SWT.NONE);
		} else {
			registerSidebarContributionManager();
		}
	}

	private void registerSidebarContributionManager() {
		IMenuService menuService = (IMenuService) PlatformUI.getWorkbench().getService(IMenuService.class);
		if (menuService != null) {
			menuService.populateContributionManager(new SideBarSashManager(null), "toolbar:com.zendanix.edge.toolbar.sidebar");
		} else {
			logger.severe("[APP] Cannot contribute to HTML sidebar!");
		}
	}

	private boolean isSsoUser() {
		return Activator.getDefault().getProfileService().isSsoUser();
	}
}
