/*
 * Runs the stop action of the browser editor that is active when the command executes.
 */
package com.zendanix.edge.platform.optional.browser.handlers;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.optional.browser.editors.AbstractBrowserEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Browser stop handler
 */
public class StopHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The active editor must be an AbstractBrowserEditor; any other editor type makes this
		// cast throw ClassCastException.
		AbstractBrowserEditor browserEditor = (AbstractBrowserEditor) EditorUtils.getActiveEditor();
		browserEditor.stop();
		return null;
	}
}
