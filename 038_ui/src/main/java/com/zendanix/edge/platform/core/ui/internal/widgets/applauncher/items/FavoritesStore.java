/*
 * Saves favorite launcher commands in the plugin preference store under numbered keys
 * "favorite.key.0", "favorite.key.1", and so on. Each value is a serialized command. Reading stops
 * at the first empty key. Favorites are returned only for commands present in AppsStore, sorted by
 * label, so stored entries with no matching app are dropped from results.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.items;

import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.CommandContributionItemLabelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.menus.CommandContributionItem;

public class FavoritesStore {

	private static String FAVORITE_KEY = "favorite.key.";

	/**
	 * Writes the list into consecutive keys, then blanks keys beyond it. For example, going from
	 * five stored entries to two blanks keys 2, 3 and 4. Blanking stops at the first key that is
	 * already empty.
	 */
	public static void storeFavorites(List<CommandContributionItem> favorites) {
		int i = 0;
		for (CommandContributionItem cci : favorites) {
			Activator.getDefault().getPreferenceStore().setValue(FAVORITE_KEY + i++, cci.getCommand().serialize());
		}
		// clear leftover entries from a previously longer list
		while (true) {
			String id = Activator.getDefault().getPreferenceStore().getString(FAVORITE_KEY + i);
			if (!"".equals(id)) {
				Activator.getDefault().getPreferenceStore().setValue(FAVORITE_KEY + i++, "");
			} else {
				break;
			}
		}
	}

	/**
	 * Loads, removes by equality and rewrites the whole numbered range.
	 */
	public static void removeFavorite(CommandContributionItem fav) {
		List<CommandContributionItem> favs = getFavorites();
		favs.remove(fav);
		storeFavorites(favs);
	}

	/**
	 * Iterates AppsStore rather than the stored strings, so only current apps are returned, each
	 * at most once.
	 */
	public static List<CommandContributionItem> getFavorites() {
		List<CommandContributionItem> itemsList = new ArrayList<>();
		List<String> favsIds = loadFavorites();
		for (CommandContributionItem cmd : AppsStore.getApps()) {
			if (favsIds.contains(cmd.getCommand().serialize())) {
				itemsList.add(cmd);
			}
		}
		Collections.sort(itemsList, new CommandContributionItemLabelComparator());
		return itemsList;
	}

	/**
	 * Reads keys from 0 up to the first empty one, so any entry after a gap is never read.
	 */
	private static List<String> loadFavorites() {
		List<String> favsStrings = new ArrayList<>();
		final String FAVORITE_KEY = "favorite.key.";
		int i = 0;
		while (true) {
			String id = Activator.getDefault().getPreferenceStore().getString(FAVORITE_KEY + i++);
			if (!"".equals(id)) {
				favsStrings.add(id);
			} else {
				break;
			}
		}
		return favsStrings;
	}

}
