package com.zendanix.edge.platform.core.common.handlers;

import com.zendanix.edge.platform.core.common.internal.Messages;
import com.zendanix.edge.platform.core.common.runtime.AppRestarter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceDialog;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;

/**
 * Custom preferences page handler that resets the app restart prompt state when the dialog opens
 * and whenever the user navigates between pages.
 * 
 */
public class OpenPreferencesPageHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A null event opens the dialog without a preselected page.
		WorkbenchPreferenceDialog dialog = WorkbenchPreferenceDialog.createDialogOn(null, event == null ? null : event
				.getParameter("pageId"));
		
		// Cleared when the dialog opens and again on each page change, so the restart prompt can
		// be shown again.
		AppRestarter.getInstance().clearUserAlreadyAsked();
		// Registered before open() so that the first navigation is also caught.
		dialog.addPageChangedListener( new IPageChangedListener(){
			public void pageChanged(PageChangedEvent event) {
				AppRestarter.getInstance().clearUserAlreadyAsked();
			}
		});
		
		// Expand the selected page tree if any
		expandTree(dialog);
		
		dialog.getShell().setText(Messages.preferences_dialog_title);
		dialog.open();
		return null;
	}

	private void expandTree(WorkbenchPreferenceDialog dialog) {
		// Loop the Preferences page tree to enable the expansion of the
		// selected page tree
		PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
		// Only top-level nodes are checked. Every one of them must be a WorkbenchPreferenceNode or
		// the cast fails. A match expands one level below that node.
		for (IPreferenceNode parentNode : preferenceManager.getRootSubNodes()) {
			WorkbenchPreferenceNode prefNode = (WorkbenchPreferenceNode) parentNode;
			if (prefNode.getPage() == dialog.getCurrentPage()) {
				dialog.getTreeViewer().expandToLevel(prefNode, 1);
			}
		}
	}
}
