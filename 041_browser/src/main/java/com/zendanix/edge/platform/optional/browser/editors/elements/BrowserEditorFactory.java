/*
 * Element factory that restores a browser editor input from a saved memento. getEditorInput
 * supplies an input with null fields; createElement takes what the base factory returns, casts it
 * to BrowserEditorInput and sets its home URL from the memento.
 */
package com.zendanix.edge.platform.optional.browser.editors.elements;

import com.zendanix.edge.platform.core.editor.editors.elements.AbstractElementFactory;
import com.zendanix.edge.platform.optional.browser.inputs.BrowserEditorInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IMemento;

/**
 * Restores a {@link BrowserEditorInput} with its home page.
 */
public class BrowserEditorFactory extends AbstractElementFactory {

	@Override
	public BrowserEditorInput getEditorInput() {
		return new BrowserEditorInput(null, null);
	}

	@Override
	public IAdaptable createElement(IMemento memento) {
		BrowserEditorInput input = (BrowserEditorInput) super.createElement(memento);
		// A memento without this attribute yields null, which becomes the home URL.
		input.setHomeUrl(memento.getString(BrowserEditorInput.HOME_PAGE_URL_ATTRIBUTE));
		return input;
	}
}
