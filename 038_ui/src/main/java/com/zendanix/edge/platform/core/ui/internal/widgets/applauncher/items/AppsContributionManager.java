/*
 * Collects the visible command items for a menu id into a caller's set, using the workbench menu
 * service to fill this manager. Nested menu managers and compound items are flattened recursively.
 * When running under the protocol handler, items whose id has a fixed command prefix are dropped,
 * along with everything beneath them.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.items;

import com.zendanix.edge.platform.core.ui.internal.commands.CommandItems;
import com.zendanix.edge.platform.core.ui.items.ICompoundContributionItem;

import java.util.Set;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.IMenuService;

/**
 * Used only to collect menu contributions. No widgets are created, so update has nothing to
 * refresh. A MenuManager, because Eclipse 4.x fills only menu and tool bar managers.
 */
public class AppsContributionManager extends MenuManager {

	/**
	 * The manager is filled on every call without being cleared first, so repeated calls walk
	 * earlier contributions again; the set absorbs duplicates by its own rules.
	 */
	public void loadApps(String menuId, Set<CommandContributionItem> store, boolean isRunByProtocolHandler) {
		IMenuService menuService = (IMenuService) PlatformUI.getWorkbench().getService(IMenuService.class);
		menuService.populateContributionManager(this, menuId);
		addItemsToStore(getItems(), store, isRunByProtocolHandler);
	}

	@Override
	public void update(boolean force) {

	}

	/**
	 * Recursion goes through addItemsToStore, so the visibility and prefix filters apply again at
	 * every nesting level. Items that are not command-like are ignored.
	 */
	private void addItem(IContributionItem src, Set<CommandContributionItem> store, boolean isRunByProtocolHandler) {
		if (src instanceof MenuManager) {
			MenuManager mm = (MenuManager) src;
			addItemsToStore(mm.getItems(), store, isRunByProtocolHandler);
		} else if (src instanceof ICompoundContributionItem) {
			addItemsToStore(((ICompoundContributionItem) src).getContributionItems(), store, isRunByProtocolHandler);
		} else if (CommandItems.toCommandItem(src) != null) {
			// Eclipse 4.x contributes HandledContributionItems; they are kept as command items.
			store.add(CommandItems.toCommandItem(src));
		}
	}

	private void addItemsToStore(IContributionItem[] items, Set<CommandContributionItem> store, boolean isRunByProtocolHandler) {
		for (IContributionItem item : items) {
			// The flag is true when the id is null or lacks the prefix. Prefixed items are skipped
			// only if isRunByProtocolHandler is true.
			boolean isPMT = item.getId() == null || !item.getId().startsWith("com.zendanix.edge.command.pmtweb");
			if (item.isVisible() && (isPMT || !isRunByProtocolHandler)) {
				addItem(item, store, isRunByProtocolHandler);
			}
		}
	}
}
