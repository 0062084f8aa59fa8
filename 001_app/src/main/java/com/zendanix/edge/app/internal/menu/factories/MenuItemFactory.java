package com.zendanix.edge.app.internal.menu.factories;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Helper for creating menu items.
 */
public class MenuItemFactory {

    /**
     * Creates menu item from provided application
     * 
     * @param app favorite application
     * @return menu item
     */
    public static CommandContributionItem createItem(CommandContributionItem app) {

        IWorkbenchWindow wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // Builds a fresh push item for the active window from the stored item's id and command, so
        // the stored item itself is not placed in this menu.
        CommandContributionItemParameter param = new CommandContributionItemParameter(wb, app.getId(), app.getCommand().getId(), 8 /*STYLE_PUSH*/);

        // Eclipse 4.x keeps the item's label, tooltip and icon in its (public) parameter object.
        param.label = app.getData().label;
        param.parameters = app.getCommand().getParameterMap();
        param.tooltip = app.getData().tooltip;
        param.icon = app.getData().icon;

        return new CommandContributionItem(param);

    }

}
