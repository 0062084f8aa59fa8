/*
 * Element factory that restores a default browser editor input from a saved memento.
 * getEditorInput supplies an input with a null URL; createElement takes what the base factory
 * returns, casts it to DefaultBrowserEditorInput and sets the URL stored in the memento.
 */
package com.zendanix.edge.platform.optional.browser.editors.elements;

import com.zendanix.edge.platform.core.editor.browser.DefaultBrowserEditorInput;
import com.zendanix.edge.platform.core.editor.editors.elements.AbstractElementFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IMemento;

/**
 * Restores a {@link DefaultBrowserEditorInput} with its URL.
 */
public class DefaultBrowserEditorFactory extends AbstractElementFactory {

	@Override
	public DefaultBrowserEditorInput getEditorInput() {
		return new DefaultBrowserEditorInput(null);
	}

	@Override
	public IAdaptable createElement(IMemento memento) {
		DefaultBrowserEditorInput input = (DefaultBrowserEditorInput) super.createElement(memento);
		// A memento without this attribute yields null, which becomes the URL.
		input.setURL(memento.getString(DefaultBrowserEditorInput.URL_ATTRIBUTE));
		return input;
	}
}
