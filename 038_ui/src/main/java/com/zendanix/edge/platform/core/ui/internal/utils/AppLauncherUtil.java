package com.zendanix.edge.platform.core.ui.internal.utils;

import com.zendanix.edge.platform.core.ui.items.ICompoundContributionItem;

import org.eclipse.jface.action.AbstractGroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;

/**
 * Utility class for app launcher specific methods.
 * 
 */
public class AppLauncherUtil {
	private AppLauncherUtil() {
		// do not instantiate
	}
	/**
	 * Checks if the passed set of menu items contains any meaningful items
	 * (submenus and compound items are searched recursively, group markers
	 * are ignored), which means that the item must be visible 
	 * 
	 * @param items
	 *            Menu items
	 * @return Whether the {@code items} array contains at least one normal
	 *         item.
	 */
	public static boolean hasItems(IContributionItem[] items) {
		// A submenu or compound item counts only through its children, so an empty one contributes
		// false. Visibility is not checked: any item that is neither a container nor a group
		// marker counts.
		boolean result = false;
		// The array must be non-null. An empty array gives false.
		if (items.length == 0) // optimization, return instantly
			return result;
		// Walk over available programs and make sure there's something
		for (IContributionItem item : items) {
			if (item instanceof MenuManager) {
				MenuManager menuManager = (MenuManager) item;
				IContributionItem[] children = menuManager.getItems();
				if (children.length > 0)
					result = hasItems(children);
			} else if (item instanceof ICompoundContributionItem) {
				ICompoundContributionItem ccItem = (ICompoundContributionItem) item;
				IContributionItem[] children = ccItem.getContributionItems();
				if (children.length > 0)
					result = hasItems(children);
			} else if (!(item instanceof AbstractGroupMarker)) {
				result = true;
				break;
			}
			// The search stops at the first container that holds a counting descendant.
			if (result)
				break;
		}
		return result;
	}
}
