/*
 * Context-menu command that closes the active editor when its MPart allows closing, and derives
 * its enabled state from the same closeable flag.
 */
package com.zendanix.edge.platform.core.editor.internal.commands.handlers.context;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorPart;

/**
 * Close Tab Handler triggered when this tab context menu option is
 * activated.
 * 
 
 * 
 */
public class CloseTabHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = EditorUtils.getActiveEditor();
		// Without a site there is no MPart to query, so nothing is closed.
		if (editor.getSite() == null) {
			// sanity check
			return null;
		}
		if (editor.getSite().getService(MPart.class).isCloseable()) {
			EditorUtils.closeEditor(editor);
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		IEditorPart editor = EditorUtils.getActiveEditor();
		// Without a site the handler still reports itself enabled, and execute then returns
		// without closing anything.
		if (editor.getSite() == null) {
			return true;
		}
		if (editor.getSite().getService(MPart.class).isCloseable()) {
			return true;
		} else {
			return false;
		}
	}
}
