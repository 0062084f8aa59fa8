/*
 * Context-menu command that closes every instantiated, closeable editor other than the active one,
 * leaving the active editor open.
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
 * Close Other Tabs Handler triggered when this tab context menu option is
 * activated.
 * 
 
 * 
 */
public class CloseOtherTabsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart activeEditor = EditorUtils.getActiveEditor();
		for (IEditorReference editorRef : EditorUtils.getAllEditors()) {
			IEditorPart editor = editorRef.getEditor(false);
			// Skips uninstantiated editors (null from getEditor(false)), the active editor,
			// editors without a site and editors whose MPart is not closeable.
			if (editor != null && !activeEditor.equals(editor) && editor.getSite() != null && editor.getSite().getService(MPart.class).isCloseable()) {
				EditorUtils.closeEditor(editor);
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// With a count of 1 or less there is no other editor to close, so the command is disabled.
		if (EditorUtils.countEditors(null) > 1) {
			return true;
		}
		return false;
	}

}
