/*
 * Editor input that holds a URL and saves it to a memento. saveState writes the base class's state
 * first, then the URL under URL_ATTRIBUTE. getFactoryId names the factory that the workbench looks
 * up to rebuild the input from that memento.
 */
package com.zendanix.edge.platform.core.editor.browser;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;

import org.eclipse.ui.IMemento;

public class DefaultBrowserEditorInput extends AbstractEditorInput {
	private String url;

	public static String URL_ATTRIBUTE = "default.browser.url";
	public static final String FACTORY_ID = "com.zendanix.edge.platform.optional.browser.editors.elements.DefaultBrowserEditorFactory";

	public DefaultBrowserEditorInput(String url) {
		this.url = url;
	}

	public void saveState(IMemento memento) {
		super.saveState(memento);
		// The URL goes under URL_ATTRIBUTE, so anything that restores this input must read back
		// that same key.
		memento.putString(URL_ATTRIBUTE, getURL());
	}

	@Override
	public String getFactoryId() {
		return FACTORY_ID;
	}

	public String getURL() {
		return url;
	}
	
	public void setURL(String url) {
		this.url = url;
	}
}
