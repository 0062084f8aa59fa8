/*
 * Keeps one process-wide set of launcher command items, ordered by label. The comparator treats
 * equal labels as the same item, so a second item with a label already present is not added.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.items;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.ui.menus.CommandContributionItem;

public class AppsStore {

	private static Comparator<CommandContributionItem> appsComparator = (CommandContributionItem l,
			CommandContributionItem r) -> l.getData().label.compareTo(r.getData().label);
	private static TreeSet<CommandContributionItem> apps = new TreeSet<>(appsComparator);

	/**
	 * Returns the live set itself, so callers' additions go straight into the shared store.
	 */
	public static Set<CommandContributionItem> getApps() {
		return apps;
	}

}
