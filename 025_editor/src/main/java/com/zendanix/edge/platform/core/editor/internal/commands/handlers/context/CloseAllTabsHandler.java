/*
 * Context-menu command that closes every closeable editor, the other editors first and the active
 * one last. It is enabled when more than one editor is counted or the active editor is closeable.
 */
package com.zendanix.edge.platform.core.editor.internal.commands.handlers.context;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

/**
 * Close All Tabs Handler triggered when this tab context menu option is
 * triggered.
 * 
 
 * 
 */
public class CloseAllTabsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Captured before the loop so the comparison below keeps referring to the editor that was
		// active when the command started.
		IEditorPart activeEditor = EditorUtils.getActiveEditor();
		for (IEditorReference editorRef : EditorUtils.getAllEditors()) {
			IEditorPart editor = editorRef.getEditor(false);
			// Editors that are not instantiated, have no site, or whose MPart is not closeable
			// stay open.
			if (editor != null && !activeEditor.equals(editor) && editor.getSite() != null && editor.getSite().getService(MPart.class).isCloseable()) {
				EditorUtils.closeEditor(editor);
			}
		}
		if (activeEditor.getSite().getService(MPart.class).isCloseable()) {
			EditorUtils.closeEditor(activeEditor);
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		if (EditorUtils.countEditors(null) > 1) {
			return true;
		}
		IEditorPart editor = EditorUtils.getActiveEditor();
		if (editor.getSite().getService(MPart.class).isCloseable()) {
			return true;
		} else {
			return false;
		}
	}
}
