/*
 * Pastes into the active browser editor, except when the triggering event came from a widget
 * inside the SWT Browser itself.
 */
package com.zendanix.edge.platform.optional.browser.handlers;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.optional.browser.editors.AbstractBrowserEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Browser paste handler
 */
public class PasteHandler extends BrowserSpecificHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A trigger from a Browser-package widget returns at once, leaving the editor untouched.
		if (isBrowserSpecific(event.getTrigger())) {
			return null;
		}

		// Reached only for other triggers; the active editor must be an AbstractBrowserEditor or
		// this cast throws.
		AbstractBrowserEditor browserEditor = (AbstractBrowserEditor) EditorUtils.getActiveEditor();
		browserEditor.paste();
		return null;
	}
}
