/*
 * Builds launcher entries into a parent at a given index from a contribution item: plain,
 * separator or drop-down. It also exposes the composite that holds nested entries.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets.applauncher;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Composite;

public interface IApplicationItem {

	public IApplicationItem createItem(Composite parent, int index, IContributionItem item);

	public IApplicationItem createSeparatorItem(Composite parent, int index, IContributionItem item);

	public IApplicationItem createDropDownItem(Composite parent, int index, IContributionItem item);

	public Composite getSubItemsContainer();
	
}
