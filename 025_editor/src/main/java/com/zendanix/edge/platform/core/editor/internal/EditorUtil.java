package com.zendanix.edge.platform.core.editor.internal;

import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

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
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		EModelService modelService = window.getService(EModelService.class);
		
		// a) get a list of all editor stacks: the part stacks of the shared editor area
		MUIElement editorArea = modelService.find(IPageLayout.ID_EDITOR_AREA, window.getService(MWindow.class));
		List<MPartStack> stacks = modelService.findElements(editorArea, null, MPartStack.class);
		
		for (MPartStack stack : stacks)
		{
			// b) get the tab folder of each stack, the widget its renderer made; a stack that is
			// not rendered has none and holds no tabs
			if (!(stack.getWidget() instanceof CTabFolder))
			{
				continue;
			}
			CTabFolder folder = (CTabFolder) stack.getWidget();
			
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
					if (editorPart != null && (editorPart.getTitle().equals(itemText)
							|| (editorPart.isDirty() && ("*" + editorPart.getTitle()).equals(itemText))))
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
