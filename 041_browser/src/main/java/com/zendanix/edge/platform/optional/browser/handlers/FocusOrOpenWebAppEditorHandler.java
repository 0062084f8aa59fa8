/*
 * Identifies and creates web application editors for the inherited focus-or-open logic, driven by
 * the "editorId", "pluginId" and "name" command parameters. An open editor counts as handled only
 * when its site id equals the editorId parameter and its input's plugin id equals the pluginId
 * parameter.
 */
package com.zendanix.edge.platform.optional.browser.handlers;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.optional.browser.editors.WebAppEditor;
import com.zendanix.edge.platform.optional.browser.inputs.WebAppEditorInput;

import java.util.Map;

import org.eclipse.ui.IEditorPart;

/**
 * Handler responsible for opening or setting focus on a Web Application editor
 *
 */
@Deprecated
public class FocusOrOpenWebAppEditorHandler extends AbstractFocusOrOpenBrowserEditorHandler {

	/**
	 * @see com.zendanix.edge.platform.optional.browser.handlers.AbstractFocusOrOpenBrowserEditorHandler#isHandledEditor(org.eclipse.ui.IEditorPart,
	 *      java.util.Map)
	 */
	@Override
	protected boolean isHandledEditor(IEditorPart editor, Map<String, String> parameters) {
		boolean isHandled = false;

		// Verifies if editor id matches our id
		if (getEditorId(parameters).equals(editor.getSite().getId())) {
			// These casts run only after the site id matched, so any editor registered under that
			// id must be a WebAppEditor holding a WebAppEditorInput.
			WebAppEditor currentBrowserEditor = (WebAppEditor) editor;
			WebAppEditorInput input = (WebAppEditorInput) currentBrowserEditor.getEditorInput();

			String currentPluginId = input.getPluginId();
			String editorToOpenPluginId = getPluginId(parameters);

			// Example: parameters editorId=E and pluginId=P match an open editor with site id E
			// whose input has plugin id P; a missing pluginId parameter matches no editor.
			isHandled = currentPluginId.equals(editorToOpenPluginId);
		}
		return isHandled;
	}

	/**
	 * @see com.zendanix.edge.platform.optional.browser.handlers.AbstractFocusOrOpenBrowserEditorHandler#createEditorInput(java.util.Map)
	 */
	@Override
	protected AbstractEditorInput createEditorInput(Map<String, String> parameters) {
		String name = getEditorName(parameters);
		String pluginId = getPluginId(parameters);
		// A missing name or pluginId throws IllegalArgumentException, which the inherited
		// openEditor does not catch, so no editor opens.
		if (pluginId != null && name != null) {
			return new WebAppEditorInput(name, pluginId);
		} else {
			throw new IllegalArgumentException("Parameter cannot be null for web application");
		}
	}

	/**
	 * @see com.zendanix.edge.platform.optional.browser.handlers.AbstractFocusOrOpenBrowserEditorHandler#getEditorId(java.util.Map)
	 */
	@Override
	protected String getEditorId(Map<String, String> parameters) {
		return parameters.get("editorId");
	}

	protected String getPluginId(Map<String, String> parameters) {
		return parameters.get("pluginId");
	}

}
