package com.zendanix.edge.platform.core.editor.services;

import java.util.List;

/**
 * Provides informations about editors.
 * 
 */
public interface IEditorService {
	/**
	 * Return opened editors.
	 * 
	 */
	List<EditorInfo> getOpenedEditors();
	
	
	/**
	 * Return the active editor
	 * 
	 */	
	public EditorInfo getActiveEditor();
}
