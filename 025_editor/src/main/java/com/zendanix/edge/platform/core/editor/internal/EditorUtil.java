package com.zendanix.edge.platform.core.editor.internal;

import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorAreaHelper;
import org.eclipse.ui.internal.EditorStack;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Helper class to provide editor related utilities.
 * 
 */
public class EditorUtil
{
	/**
	 * Make constructor non-visible.
	 */
	private EditorUtil()
	{
	}
	
	/**
	 * Returns a list of all the open editor parts in the default order e.g. based on creation time.
	 */
	public static List<IEditorPart> getAllEditors()
	{
		UiThreadInvoker<List<IEditorPart>> invoker = new UiThreadInvoker<List<IEditorPart>>() {
			
			@Override
			protected List<IEditorPart> invoke()
			{
				// Use the IEditorReferences to access all editors including those not already instantiated
				IEditorReference[] editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
				
				// Convert to a List<IEditorPart> for use by other methods
				List<IEditorPart> list = new ArrayList<IEditorPart>();
				for (IEditorReference editor : editors)
				{
					 // Passing false does not create editors that are not yet instantiated, so
					 // those entries are null in the list.
					 list.add(editor.getEditor(false));
				}
				
				return list;
			}
		};

		return invoker.syncExec();		
	}
	
	/**
	 * Activates the specified editor part.
	 */
	public static void activateEditor(final IEditorPart editor)
	{
		UiThreadInvoker<Object> invoker = new UiThreadInvoker<Object>() {
			
			@Override
			protected Object invoke()
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editor);
				return null;
			}
		};
		invoker.syncExec();
	}
	
	/**
	 * Returns the full list of open editors in their sequential display order.
	 * 
	 * @return The list of open editors in display order
	 */
	public static List<IEditorPart> getEditorsDisplayOrder()
	{
		
		// Get all open editors
		List<IEditorPart> openEditors = getAllEditors();
		
		// The editors in display order
		List<IEditorPart> displayOrder = new ArrayList<IEditorPart>();
		
		// Unlike getAllEditors, this reads SWT widgets without a UI thread invoker, so it must be
		// called from the UI thread.
		WorkbenchPage page = (WorkbenchPage)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		// a) get a list of all EditorStacks .getWorkbooks()
		EditorAreaHelper editorHelpers = page.getEditorPresentation();
		List<EditorStack> stacks = editorHelpers.getWorkbooks();
		
		for (EditorStack stack : stacks)
		{
			// b) get the tab folder for each .getTabList()[0]
			Control[] panes = stack.getTabList();
			// Relies on the first control of each editor stack being its CTabFolder.
			CTabFolder folder = (CTabFolder) panes[0];
			
			// c) use CTabFolder.getItems() to get the tab items
			CTabItem items[] = folder.getItems();
			
			// d) match the tab text against the editor titles to find the editor in the list of opened editors;
			// the order follows the order of the tabs across all tab folders
			for (CTabItem item : items)
			{
				String itemText = item.getText();
				for (IEditorPart editorPart : openEditors)
				{
					// Tabs are matched to editors by title text, so when titles repeat every such
					// tab maps to the first editor with that title. Editors whose title matches no
					// tab are left out.
					if (editorPart.getTitle().equals(itemText))
					{
						displayOrder.add(editorPart);
						break;
					}
				}
			}
			
		}
		
		return displayOrder;
	}
	
}
