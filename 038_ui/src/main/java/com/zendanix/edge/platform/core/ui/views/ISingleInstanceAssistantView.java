package com.zendanix.edge.platform.core.ui.views;

import org.eclipse.ui.IEditorPart;

/**
 * A view to implement if only one instance of this view should be displayed for
 * one associated editor
 */
public interface ISingleInstanceAssistantView {
	/**
	 * 
	 * @param associatedEditor the editor to associate with the view
	 * @return whether the editor was associated
	 */
	public boolean setAssociatedEditor(IEditorPart associatedEditor);

	/**
	 * 
	 * @return the associated editor
	 */
	public IEditorPart getAssociatedEditor();
}
