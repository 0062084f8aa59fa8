/*
 * Builds the favorites menu. A "manage favorites" entry, which opens the favorites preference
 * page, always comes first. After it come a separator and one push item per stored favorite, with
 * each favorite rebuilt through MenuItemFactory against the active workbench window.
 */
package com.zendanix.edge.app.internal.menu.factories;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.items.FavoritesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Factory which builds the favorites menu
 */
public class FavoritesMenuFactory extends CompoundContributionItem {

    /**
     * {@inheritDoc}
     */
    @Override
    protected final IContributionItem[] getContributionItems() {

        // The header goes in first, so it is the top entry even when there are no favorites.
        List<IContributionItem> items = new ArrayList<>();
        items.add(createHeader());
        
        List<CommandContributionItem> storeList = FavoritesStore.getFavorites();
        // The separator is added only when favorites exist. With an empty store the menu holds
        // just the header, and with three favorites it holds five items: header, separator and
        // three entries.
        if (!storeList.isEmpty()) {
            items.add(new Separator());
        }
        
        for (CommandContributionItem app : storeList) {
            // Each stored favorite is copied into a new push item, and the original item is not
            // placed in the menu.
            items.add(MenuItemFactory.createItem(app));
        }

        IContributionItem[] list = new IContributionItem[items.size()];
        return items.toArray(list);
    }

    /**
     * Create manage favorites menu item
     *
     * @return menu item
     */
    private CommandContributionItem createHeader() {

        // The pageId parameter tells the open-preferences command which preference page to show.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("pageId", //$NON-NLS-1$
                "com.zendanix.edge.platform.core.ui.internal.widgets.branded.sabrered.items.FavoritesPreferencePage"); //$NON-NLS-1$

        IWorkbenchWindow wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // The style value 8 is the push style, as the inline note says.
        CommandContributionItemParameter param = new CommandContributionItemParameter(wb,
                "com.zendanix.edge.toolbar.launcher.favorites.open", //$NON-NLS-1$
                "com.zendanix.edge.command.OpenPreferencesPageCommand", 8 /*STYLE_PUSH*/); //$NON-NLS-1$

        param.label = Messages.favorites_add_remove;
        param.parameters = parameters;

        // The icon is resolved by key through the branding service.
        param.icon = Activator.getDefault().getBrandingService().getImageDescriptor("launcher_favorites"); //$NON-NLS-1$

        return new CommandContributionItem(param);
    }
 
}
