/*
 * Each time the menu is filled, it builds one item per instantiated editor, in the order
 * EditorUtils.getAllEditors returns them. Each item wraps an ActivateEditorAction that brings that
 * editor to the front.
 */
package com.zendanix.edge.platform.core.editor.internal.commands.dynamic;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Dynamic menu contribution that lists all of the IEditorPart's which are
 * registered against a valid editor reference.
 * 
 * 
 */
public class WindowDynamicMenu extends CompoundContributionItem {

	@Override
	protected IContributionItem[] getContributionItems() {
		List<IContributionItem> items = new ArrayList<IContributionItem>();
		for (IEditorReference ref : EditorUtils.getAllEditors()) {
			// Passing false does not restore an editor that has not been created yet; such
			// references return null and get no menu item.
			IEditorPart part = ref.getEditor(false);
			if (part == null) {
				continue;
			}
			items.add(new ActionContributionItem(new ActivateEditorAction(part)));
		}
		IContributionItem[] array = new IContributionItem[items.size()];
		return items.toArray(array);
	}

}
