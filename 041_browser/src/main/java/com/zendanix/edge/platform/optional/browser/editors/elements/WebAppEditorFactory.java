/*
 * Element factory that restores a web app editor input from a saved memento. getEditorInput
 * supplies an input with null fields; createElement takes what the base factory returns, casts it
 * to WebAppEditorInput and sets its plugin id from the memento.
 */
package com.zendanix.edge.platform.optional.browser.editors.elements;

import com.zendanix.edge.platform.core.editor.editors.elements.AbstractElementFactory;
import com.zendanix.edge.platform.optional.browser.inputs.WebAppEditorInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IMemento;

/**
 * Restores a {@link WebAppEditorInput} with its plugin id.
 */
public class WebAppEditorFactory extends AbstractElementFactory {

	@Override
	public WebAppEditorInput getEditorInput() {
		return new WebAppEditorInput(null, null);
	}

	@Override
	public IAdaptable createElement(IMemento memento) {
		WebAppEditorInput input = (WebAppEditorInput) super.createElement(memento);
		// A memento without this parameter yields null, which becomes the plugin id.
		input.setPluginId(memento.getString(WebAppEditorInput.PLUGIN_ID_PARAMETER));
		return input;
	}
}
