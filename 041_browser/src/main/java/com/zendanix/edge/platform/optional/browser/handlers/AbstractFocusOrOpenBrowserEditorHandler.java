package com.zendanix.edge.platform.optional.browser.handlers;

import com.zendanix.edge.platform.core.editor.commands.handlers.AbstractFocusOrOpenEditorHandler;
import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Template for the open-or-focus flow: subclasses decide which open editors count as theirs and
 * how to build a new one from the command parameters.
 */
@Deprecated
public abstract class AbstractFocusOrOpenBrowserEditorHandler extends AbstractFocusOrOpenEditorHandler {

	/**
	 * Verifies if editor is handled by this handler
	 * 
	 * @param editor
	 * @param parameters
	 * @return true if handled, false if not
	 */
	protected abstract boolean isHandledEditor(IEditorPart editor, Map<String, String> parameters);

	/**
	 * Creates editor specific input
	 * 
	 * @param parameters
	 * @return Eclipse {@link org.eclipse.ui.IEditorInput}
	 */
	protected abstract AbstractEditorInput createEditorInput(Map<String, String> parameters);

	/**
	 * Retrieve editor id to use for this editor
	 * 
	 * @param parameters
	 */
	protected abstract String getEditorId(Map<String, String> parameters);

	/**
	 * Verifies if active editor is handled by this handler
	 * 
	 * @see com.zendanix.edge.platform.core.editor.commands.handlers.AbstractFocusOrOpenEditorHandler#isActiveEditor(java.util.Map)
	 */
	protected boolean isActiveEditor(Map<String, String> parameters) {
		// Only the active editor is checked, so a matching editor in the background gives false
		// here.
		IEditorPart currentEditor = EditorUtils.getActiveEditor();
		return currentEditor != null && isHandledEditor(currentEditor, parameters);
	}

	/**
	 * Verifies if editor is already opened
	 * 
	 * @see com.zendanix.edge.platform.core.editor.commands.handlers.AbstractFocusOrOpenEditorHandler#isEditorOpened(java.util.Map)
	 */
	protected boolean isEditorOpened(Map<String, String> parameters) {
		boolean opened = false;
		IEditorReference[] editorRefs = getActivePage().getEditorReferences();
		for (IEditorReference ref : editorRefs) {
			// getEditor(false) does not restore editors that have not been created yet; the scan
			// stops at the first match.
			IEditorPart editor = ref.getEditor(false);
			if (editor != null && isHandledEditor(editor, parameters)) {
				opened = true;
				break;
			}
		}
		return opened;
	}

	/**
	 * Open editor
	 * 
	 * @see com.zendanix.edge.platform.core.editor.commands.handlers.AbstractFocusOrOpenEditorHandler#openEditor(java.util.Map)
	 */
	protected void openEditor(Map<String, String> parameters) {
		// Built before the try, so an IllegalArgumentException for missing parameters propagates;
		// only PartInitException is logged and swallowed.
		AbstractEditorInput input = createEditorInput(parameters);
		try {
			getActivePage().openEditor(input, getEditorId(parameters));
		} catch (PartInitException e) {
			logger.warning("Unable to open editor.", e);
		}
	}

	/**
	 * Sets focus on editor
	 * 
	 * @see com.zendanix.edge.platform.core.editor.commands.handlers.AbstractFocusOrOpenEditorHandler#setFocusOnEditor(java.util.Map)
	 */
	protected void setFocusOnEditor(Map<String, String> parameters) {
		IWorkbenchPage page = getActivePage();
		IEditorReference[] editorRefs = page.getEditorReferences();
		// Activates only the first matching editor in the page's reference order.
		for (IEditorReference ref : editorRefs) {
			IEditorPart editor = ref.getEditor(false);
			if (editor != null && isHandledEditor(editor, parameters)) {
				page.activate(editor);
				break;
			}
		}
	}

	/**
	 * Returns active workbench page
	 */
	protected IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	protected String getEditorName(Map<String, String> parameters) {
		// Null when the command has no name parameter; subclasses then refuse to create an input.
		return parameters.get("name");
	}
}
