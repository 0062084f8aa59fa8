/*
 * Gathers the launcher's contribution items into this manager and picks out the travel tool
 * submenus, the community item and the password item. It then registers a contribution factory
 * that places them in the Tools menu in a fixed order. The "other" submenu is rebuilt with some of
 * its submenus flattened. The password entry is shown only to users who are not SSO users.
 */
package com.zendanix.edge.app.internal.menu.factories;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.services.IServiceLocator;

/**
 * The menu manager for the Tools menu
 */
public class ToolsMenuManager extends MenuManager {

    /**
     * The menu: prefixed values are menu locations passed to the menu service; the others are ids
     * of contribution items looked up with find.
     */
    protected static final String LAUNCHER_ID = "menu:com.zendanix.edge.toolbar.launcher"; //$NON-NLS-1$

    protected static final String LAUNCHER_COMMUNITY_ID = "com.zendanix.edge.toolbar.launcher.agency"; //$NON-NLS-1$

    protected static final String LAUNCHER_PASSWORD_ID = "com.zendanix.edge.toolbar.launcher.pwd"; //$NON-NLS-1$

    protected static final String LAUNCHER_TOOLS_ID = "menu:com.zendanix.edge.toolbar.launcher.tools"; //$NON-NLS-1$

    protected static final String TOOLS_ID = "menu:tools"; //$NON-NLS-1$

    protected static final String LAUNCHER_TOOLS_OTHER_ID = "com.zendanix.edge.toolbar.launcher.other"; //$NON-NLS-1$

    /**
     * The order of this array sets the order of the tool submenus in the Tools menu; an id that
     * find does not locate is skipped.
     */
    protected static final String[] LAUNCHER_TOOLS_SUB_ID = {"com.zendanix.edge.toolbar.launcher.air", //$NON-NLS-1$
            "com.zendanix.edge.toolbar.launcher.carandground", "com.zendanix.edge.toolbar.launcher.hotels", //$NON-NLS-1$ //$NON-NLS-2$
            "com.zendanix.edge.toolbar.launcher.tourandvacs", "com.zendanix.edge.toolbar.launcher.cruise", //$NON-NLS-1$ //$NON-NLS-2$
            "com.zendanix.edge.toolbar.launcher.rail", "com.zendanix.edge.toolbar.launcher.cm", //$NON-NLS-1$ //$NON-NLS-2$
            "com.zendanix.edge.toolbar.launcher.other",}; //$NON-NLS-1$

    /**
     * Submenus inside "other" whose items are lifted up one level by createOtherMenuItem.
     */
    protected static final List<String> LAUNCHER_TOOLS_OTHER_SUB_ID = Arrays.asList("com.zendanix.edge.toolbar.launcher.profiles", //$NON-NLS-1$
            "com.zendanix.edge.toolbar.launcher.information", "com.zendanix.edge.toolbar.launcher.booking"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Each call populates this manager from both launcher locations and registers one more factory
     * with the menu service.
     */
    public void updateItems() {
        IMenuService menuService = PlatformUI.getWorkbench().getService(IMenuService.class);

        // added to the managed menu
        menuService.populateContributionManager(this, LAUNCHER_ID);
        // The tools location is populated after the launcher location, so items from both are
        // available to the find calls below.
        menuService.populateContributionManager(this, LAUNCHER_TOOLS_ID);
        // extracting items to reorder
        IContributionItem communityItem = find(LAUNCHER_COMMUNITY_ID);
        IContributionItem passwordItem = find(LAUNCHER_PASSWORD_ID);
        List<IContributionItem> launcherToolsItems = new ArrayList<>();

        for (String id : LAUNCHER_TOOLS_SUB_ID) {
            IContributionItem item = find(id);
            if (Objects.nonNull(item)) {
                // Only the "other" submenu is replaced by a rebuilt copy; every other item found
                // is added unchanged.
                if (LAUNCHER_TOOLS_OTHER_ID.equals(item.getId())) {
                    // The cast assumes the "other" item is a MenuManager.
                    MenuManager otherItem = createOtherMenuItem((MenuManager) item);
                    launcherToolsItems.add(otherItem);
                } else {
                    launcherToolsItems.add(item);
                }
            }
        }

        // The factory targets the Tools menu location. The items it adds are collected now, but
        // the SSO check runs only when the framework calls createContributionItems.
        AbstractContributionFactory factory = new AbstractContributionFactory(TOOLS_ID, null) {
            @Override
            public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
                // A separator first divides these items from whatever the Tools menu already
                // shows.
                additions.addContributionItem(new Separator(), null);
                for (IContributionItem item : launcherToolsItems) {
                    additions.addContributionItem(item, null);
                }
                additions.addContributionItem(communityItem, null);

                IProfileService profileService = Activator.getDefault().getProfileService();
                // Non-SSO users get a separator and then the password item at the end of the menu.
                if (!profileService.isSsoUser()) {
                    additions.addContributionItem(new Separator(), null);
                    additions.addContributionItem(passwordItem, null);
                }
            }
        };

        // added to the tools menu
        menuService.addContributionFactory(factory);
    }

    /**
     * Copies the "other" menu under its id plus ".dynamic", keeping the order of its items. A
     * listed submenu is replaced by its own children, so [profiles{A, B}, C] becomes [A, B, C].
     * The cast at the flattening step assumes each listed item is a MenuManager.
     */
    private MenuManager createOtherMenuItem(final MenuManager otherItem) {
        MenuManager newOtherItem = new MenuManager(otherItem.getMenuText(), otherItem.getId() + ".dynamic"); //$NON-NLS-1$
        for (IContributionItem item : otherItem.getItems()) {
            if (LAUNCHER_TOOLS_OTHER_SUB_ID.contains(item.getId())) {
                // flatten the sub menu into the new "other" menu
                MenuManager subMenu = (MenuManager) item;
                for (IContributionItem subItem : subMenu.getItems()) {
                    newOtherItem.add(subItem);
                }
            } else {
                newOtherItem.add(item);
            }
        }
        return newOtherItem;
    }

}
