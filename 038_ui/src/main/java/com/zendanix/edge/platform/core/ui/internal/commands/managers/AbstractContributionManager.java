/*
 * Keeps a composite of CAbstractItem controls in step with the JFace contribution items held by
 * this manager. update reconciles the existing controls against a cleaned item list: it disposes
 * controls whose item is gone or dynamic, then creates controls through the subclass's createItem
 * for items that have none. Subclasses supply the container, the item factory, any extra controls
 * to dispose and a final hook that receives the cleaned item count.
 */
package com.zendanix.edge.platform.core.ui.internal.commands.managers;

import com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.IApplicationItem;
import com.zendanix.edge.platform.core.ui.items.ICompoundContributionItem;
import com.zendanix.edge.platform.core.ui.widgets.items.CAbstractItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

@Deprecated
public abstract class AbstractContributionManager extends ContributionManager{


	public abstract boolean isContainerExists();
	public abstract Composite getItemsContainer();
	protected abstract IApplicationItem createItem(Composite container, IContributionItem src);
	protected abstract void updateItemsContainer(int size);
	
	
	/**
	 * Disposes the contribution items themselves; their controls are left to the container.
	 */
	public void dispose() {
		for (IContributionItem item : getItems()){
			item.dispose();
		}
	}
	
	@Override
	public void update(boolean force) {
		// Work happens only when the manager is dirty or the update is forced, and only while the
		// container exists; the dirty flag is cleared at the end.
		if ((isDirty() ||  force) && isContainerExists()){
			Composite itemsContainer = getItemsContainer();
			IContributionItem[] items = getItems();
			java.util.List<IContributionItem> clean = getCleanItemsList(items);
			java.util.List<CAbstractItem> children = getContributionControls(itemsContainer);
			java.util.List<Control> toRemove = new ArrayList<Control>(children.size());
			for (CAbstractItem item : children){
				IContributionItem contItem = item.getContributionItem();
				if (contItem != null){
					// Dynamic items are always rebuilt, even when still present; other controls
					// are removed only when their item left the clean list.
					if (!clean.contains(contItem) || item.isDynamic()){
						toRemove.addAll(getItemControls(item));
					}
				}
			}
			toRemove.addAll(getAdditionalControlsToRemove(itemsContainer));
			for (Control child : toRemove){
				if (!child.isDisposed()){
					child.dispose();
				}
			}
			// Re-read after disposal so that the index walk below sees only surviving controls.
			children = getContributionControls(itemsContainer);
			// srcIdx walks the surviving controls in step with the clean list and advances only
			// when a control already matches the item at that position.
			int srcIdx = 0;
			for (IContributionItem src : clean){
				IContributionItem dst = null;
				if (srcIdx < children.size()){
					dst = children.get(srcIdx).getContributionItem();
				}
				if (dst == null || !src.equals(dst)){
					// Separators are interchangeable, so an existing separator control is rebound
					// to the new separator item instead of being recreated.
					if (dst != null && dst.isSeparator() && src.isSeparator()){
						children.get(srcIdx).setContributionItem(src);
						srcIdx++;
					}else if (src instanceof ICompoundContributionItem){
						ICompoundContributionItem compoundItem = (ICompoundContributionItem) src;
						for (IContributionItem it : compoundItem.getContributionItems()){
							createItem(itemsContainer, it);
							it.setParent(this);
						}
					}else{
						// Searches all surviving controls so that an item already shown at another
						// position does not get a second control.
						boolean found = false;
						for (CAbstractItem child : children){
							if (src.equals(child.getContributionItem())){
								found = true;
								break;
							}
						}
						if (!found){
							createItem(itemsContainer, src);
							src.setParent(this);
						}
					}
				}else{
					srcIdx++;
				}
			}
			updateItemsContainer(clean.size());
			setDirty(false);
		}
	}
	
	/**
	 * Expands compound items one level, keeps visible items and any MenuManager, and keeps a
	 * separator only between two kept items, taking the last of a run. Example: [sep1, A, sep2,
	 * sep3, B, sep4] gives [A, sep3, B].
	 */
	public List<IContributionItem> getCleanItemsList(IContributionItem[] items) {
		java.util.List<IContributionItem> expItems = expandContributionItems(items);
		java.util.List<IContributionItem> clean = new ArrayList<IContributionItem>(items.length);
		IContributionItem separator = null;
		for (IContributionItem item : expItems){
			if (item.isVisible() || (item instanceof MenuManager)){
				if (item.isSeparator()){
					separator = item;
				}else{
					if (separator != null && clean.size() > 0){
						clean.add(separator);
					}
					clean.add(item);
					separator = null;
				}
			}
		}
		return clean;
	}
	
	/**
	 * Only one level is expanded; compound items nested inside a compound item are passed through
	 * unchanged.
	 */
	private List<IContributionItem> expandContributionItems(IContributionItem[] items) {
		java.util.List<IContributionItem> expItems = new ArrayList<IContributionItem>();
		for (IContributionItem item : items){
			if (item instanceof ICompoundContributionItem){
				ICompoundContributionItem cItem = (ICompoundContributionItem) item;
				expItems.addAll(Arrays.asList(cItem.getContributionItems()));
			}else{
				expItems.add(item);
			}
		}
		return expItems;
	}
	
	
	public void addItems(IContributionItem[] items){
		for (IContributionItem item : items){
			add(item);
		}
	}
	
	protected java.util.List<CAbstractItem> getContributionControls(Composite container) {
		java.util.List<CAbstractItem> list = new ArrayList<CAbstractItem>();
		for (Control child : container.getChildren()){
			if (child instanceof CAbstractItem){
				list.add((CAbstractItem) child);
			}
		}
		return list;
	}
	
	/**
	 * Default is one control per item; overrides can add companion controls to be disposed
	 * together with it.
	 */
	protected List<Control> getItemControls(CAbstractItem item) {
		return Arrays.asList(new Control[] {item});
	}
	protected List<Control> getAdditionalControlsToRemove(Composite container) {
		return Collections.emptyList();
	}
}
