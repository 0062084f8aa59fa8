/*
 * Supplies the home URL for a browser editor from its editor input. getHomeUrl checks the input
 * against three input types in order and reads the URL from the first that matches. Any other
 * input gives an empty string and logs a warning that names the extension attributes to change.
 * The logger is looked up from the activator on first use and then cached.
 */
package com.zendanix.edge.platform.optional.webkit.editors;

import com.zendanix.edge.platform.core.editor.browser.DefaultBrowserEditorInput;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.webkit.inputs.WebkitEditorInput;
import com.zendanix.edge.platform.optional.webkit.inputs.WebkitNonPersistentEditorInput;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

/**
 * Default webkit editor taking its home URL from the editor input. Subclass
 * from {@link AbstractWebkitEditor} when you need to append new features.
 */
public class DefaultWebkitEditor extends AbstractWebkitEditor {

	/**
	 * Stays null until getLogger first runs.
	 */
	private ILoggerService log;

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor#getHomeUrl()
	 */
	@Override
	protected String getHomeUrl() throws Exception {
		// Stays empty when no input type matches, so the caller then loads an empty URL.
		String url = "";
		if (getEditorInput() instanceof DefaultBrowserEditorInput) {
			url = getDefaultBrowserEditorInput().getURL();
		} else if (getEditorInput() instanceof WebkitEditorInput) {
			url = ((WebkitEditorInput) getEditorInput()).getHomeUrl();
		} else if (getEditorInput() instanceof WebkitNonPersistentEditorInput) {
			url = ((WebkitNonPersistentEditorInput) getEditorInput())
					.getHomeUrl();
		} else {
			getLogger()
					.warning("You are using DefaultWebkitEditor with incompatible input type. Make sure that inputClass "
							+ "attribute in editorApp extension point is empty, and URL that should be opened is provided "
							+ "in browserURL attribute.");
		}
		return url;
	}

	/**
	 * The cast fails for other inputs, so getHomeUrl calls this only after its instanceof check.
	 */
	protected DefaultBrowserEditorInput getDefaultBrowserEditorInput() {
		return (DefaultBrowserEditorInput) getEditorInput();
	}

	ILoggerService getLogger() {
		// Looks the logger up lazily and caches it, so the service is fetched only once per
		// editor.
		if (log == null) {
			log = (ILoggerService) Activator.getDefault().getServiceReference(
					ILoggerService.class);
		}
		return log;
	}
}
