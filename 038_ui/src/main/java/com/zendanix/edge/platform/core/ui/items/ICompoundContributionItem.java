/*
 * Contract for an object that supplies an array of JFace contribution items.
 */
package com.zendanix.edge.platform.core.ui.items;

import org.eclipse.jface.action.IContributionItem;

public interface ICompoundContributionItem {
    IContributionItem[] getContributionItems();
}
