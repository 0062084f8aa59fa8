/*
 * Rebuilds the sidebar from scratch on each update. It disposes every child of the items and popup
 * containers, then creates a control for each cleaned item. Once the items container's children
 * plus MIN_SIDEBAR_HEIGHT reach allowedHeight, the remaining items go to the popup container. A
 * flag tells createItem whether to omit the item's leading separator, and the overflow state is
 * handed to the three-argument updateItemsContainer.
 */
package com.zendanix.edge.platform.core.ui.internal.commands.managers;

import com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.IApplicationItem;
import com.zendanix.edge.platform.core.ui.items.ICompoundContributionItem;
import com.zendanix.edge.platform.core.ui.widgets.items.CAbstractItem;

import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

@Deprecated
public abstract class AbstractSideBarContributionManager extends AbstractContributionManager{

	/**
	 * -1 turns the height limit off.
	 */
	private int allowedHeight = -1;
	private static final int MIN_SIDEBAR_HEIGHT = 60;
	
	private boolean border = false;
	
	public Composite getPopupContainer() {
		return null;
	}

	@Override
	protected IApplicationItem createItem(Composite container, IContributionItem src){
		// The single-argument form always asks for a leading separator.
		return createItem(container, src, false);
	}
	
	protected abstract IApplicationItem createItem(Composite container, IContributionItem src, boolean isSeparatorSkipped);
	
	protected abstract void updateItemsContainer(int size, boolean broken, boolean isLastSeparatorSkipped);
	
	/**
	 * Intentionally empty; update calls the three-argument hook instead.
	 */
	@Override
	protected void updateItemsContainer(int size) {
	}
	
	@Override
	public void update(boolean force) {
		if ((isDirty() ||  force) && isContainerExists()){
			Composite itemsContainer = getItemsContainer();
			IContributionItem[] items = getItems();
			List<IContributionItem> clean = getCleanItemsList(items);
			disposeItems(itemsContainer);
			disposeItems(getPopupContainer());
			
			// The children were just disposed, and SWT drops disposed widgets from getChildren, so
			// this list is normally empty and every item reaches a create branch.
			List<CAbstractItem> children = getContributionControls(itemsContainer);
			int srcIdx = 0;
			// With a border, the first item gets no leading separator; the flag clears after any
			// item is created.
			boolean isSeparatorSkipped = isBorder();
			boolean broken = false;
			for (IContributionItem src : clean){
				// once the visible items leave too little room, the rest go to the popup
				if (allowedHeight != -1 && !broken && calculateHeight(itemsContainer) + MIN_SIDEBAR_HEIGHT >= allowedHeight){
					broken = true;
					itemsContainer = getPopupContainer();
					// The first popup item skips its separator, since the popup starts fresh.
					isSeparatorSkipped = true;
				}
				IContributionItem dst = null;
				if (srcIdx < children.size()){
					dst = children.get(srcIdx).getContributionItem();
				}
				if (dst == null || !src.equals(dst)){
					if (dst != null && dst.isSeparator() && src.isSeparator()){
						children.get(srcIdx).setContributionItem(src);
						srcIdx++;
					}else if (src instanceof ICompoundContributionItem){
						ICompoundContributionItem compoundItem = (ICompoundContributionItem) src;
						for (IContributionItem it : compoundItem.getContributionItems()){
							createItem(itemsContainer, it, isSeparatorSkipped);
							it.setParent(this);
						}
						isSeparatorSkipped = false;
					}else{
						createItem(itemsContainer, src, isSeparatorSkipped);
						src.setParent(this);
						isSeparatorSkipped = false;
					}
				}else{
					srcIdx++;
				}
			}
			updateItemsContainer(clean.size(), broken, isBorder());
			setDirty(false);
		}
	}

	private void disposeItems(Composite c) {
		if (c != null && !c.isDisposed()){
			for (Control ctrl : c.getChildren()){
				if (!ctrl.isDisposed()){
					ctrl.dispose();
				}
			}
		}
	}

	/**
	 * Sums the current bounds heights of all children, with no allowance for layout spacing.
	 */
	private static int calculateHeight(Composite c) {
		int result = 0;
		for (Control ctrl : c.getChildren()){
			result += ctrl.getBounds().height;
		}
		return result;
	}
	public int getAllowedHeight() {
		return allowedHeight;
	}
	public void setAllowedHeight(int allowedHeight) {
		this.allowedHeight = allowedHeight;
	}
	public boolean isBorder() {
		return border;
	}
	public void setBorder(boolean border) {
		this.border = border;
	}
}
