/*
 * Key-binding command that moves activation to the editor after the active one in display order,
 * wrapping from the last editor to the first.
 */
package com.zendanix.edge.platform.core.editor.internal.commands.handlers.keybinding;

import com.zendanix.edge.platform.core.editor.internal.EditorUtil;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Activate next editor handler.
 * 
 * 
 */
public class ActivateNextEditorHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IEditorPart> editorsDisplayOrder = EditorUtil.getEditorsDisplayOrder();
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart activeEditor = activePage.getActiveEditor();
		int idxActiveEditor;
		if (activeEditor != null) {
			// indexOf yields -1 when the active editor is not in the display list, and the
			// branches below then treat it like having no active editor.
			idxActiveEditor = editorsDisplayOrder.indexOf(activeEditor);
		} else {
			idxActiveEditor = -1;
		}
		IEditorPart editorToActivate = null;
		// Trace with [A, B, C]: active B (index 1) activates C; active C (index 2, equal to size -
		// 1) wraps to A; no active editor activates A; an empty list activates nothing.
		if (editorsDisplayOrder.size() == 0) {
			editorToActivate = null;
		} else if (idxActiveEditor == -1) { // no currently active - activate
											// first on list
			editorToActivate = editorsDisplayOrder.get(0);
		} else if (idxActiveEditor == editorsDisplayOrder.size() - 1) { // reached the end - go to first on list
			editorToActivate = editorsDisplayOrder.get(0);
		} else {
			editorToActivate = editorsDisplayOrder.get(idxActiveEditor + 1);
		}
		if (editorToActivate != null) {
			EditorUtil.activateEditor(editorToActivate);
		}
		return null;
	}

}
