package com.zendanix.edge.platform.core.ui.internal;

import java.util.Comparator;

import org.eclipse.ui.menus.CommandContributionItem;

/**
 * Simple comparator implementation that can compare two instances of
 * {@link CommandContributionItem} so they can be sorted in a list.
 */
public class CommandContributionItemLabelComparator implements Comparator<CommandContributionItem> {

    @Override
    public int compare(final CommandContributionItem arg0, final CommandContributionItem arg1) {
        // Uses case-sensitive String order, so "Zeta" sorts before "alpha". A null label on either
        // item throws NullPointerException.
        return arg0.getData().label.compareTo(arg1.getData().label);
    }
}
