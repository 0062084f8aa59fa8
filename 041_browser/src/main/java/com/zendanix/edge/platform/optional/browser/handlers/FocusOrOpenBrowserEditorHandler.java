package com.zendanix.edge.platform.optional.browser.handlers;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.optional.browser.editors.BrowserEditor;
import com.zendanix.edge.platform.optional.browser.inputs.BrowserEditorInput;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.ui.IEditorPart;

/**
 * Handler responsible for opening or setting focus on a Web Browser editor
 *
 */
@Deprecated
public class FocusOrOpenBrowserEditorHandler extends AbstractFocusOrOpenBrowserEditorHandler {

	/**
	 * @see com.zendanix.edge.platform.optional.browser.handlers.AbstractFocusOrOpenBrowserEditorHandler#isHandledEditor(org.eclipse.ui.IEditorPart,
	 *      java.util.Map)
	 */
	@SuppressWarnings("restriction")
	@Override
	protected boolean isHandledEditor(IEditorPart editor, Map<String, String> parameters) {

		boolean isHandled = false;

		// Verifies if editor id matches our id
		if (getEditorId(parameters).equals(editor.getSite().getId())) {
			// Assumes every editor with that id is a BrowserEditor holding a BrowserEditorInput.
			BrowserEditor currentBrowserEditor = (BrowserEditor) editor;
			BrowserEditorInput input = (BrowserEditorInput) currentBrowserEditor.getEditorInput();

			String currentEditoHomeUrl = input.getHomeUrl();
			String editorToOpenHomeUrl = getEditorUrl(parameters);

			isHandled = currentEditoHomeUrl.equals(editorToOpenHomeUrl);
		}
		return isHandled;
	}

	/**
	 * @see com.zendanix.edge.platform.optional.browser.handlers.AbstractFocusOrOpenBrowserEditorHandler#createEditorInput(java.util.Map)
	 */
	@Override
	protected AbstractEditorInput createEditorInput(Map<String, String> parameters) {
		String name = getEditorName(parameters);
		String url = getEditorUrl(parameters);
		// unescapeHtml4 returns null for a missing url, so a missing url or name ends in
		// IllegalArgumentException.
		if (url != null && name != null) {
			return new BrowserEditorInput(name, url);
		} else {
			throw new IllegalArgumentException("Parameter cannot be null for web application");
		}
	}

	protected String getEditorUrl(Map<String, String> parameters) {
		// HTML entities in the URL parameter are unescaped before the URL is used
		String url = parameters.get("url");
		logger.info("url for editor before html chars unescaping: " + url);
		// For example "a?x=1&amp;y=2" becomes "a?x=1&y=2"; matching and opening both use this
		// form.
		String unescapedUrl = StringEscapeUtils.unescapeHtml4(url);
		logger.info("url for editor after html chars unescaping: " + unescapedUrl);
		return unescapedUrl;
	}

	/**
	 * @see com.zendanix.edge.platform.optional.browser.handlers.AbstractFocusOrOpenBrowserEditorHandler#getEditorId(java.util.Map)
	 */
	@Override
	protected String getEditorId(Map<String, String> parameters) {
		// Fixed id; the parameters are not consulted.
		return "com.zendanix.edge.platform.optional.browser.editors.BrowserEditor";
	}

}
