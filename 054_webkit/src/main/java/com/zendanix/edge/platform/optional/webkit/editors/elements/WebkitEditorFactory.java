/*
 * Rebuilds a Webkit editor input from a saved memento: createElement reads four string entries and
 * copies them onto a fresh input from getEditorInput, which starts with both constructor arguments
 * null.
 */
package com.zendanix.edge.platform.optional.webkit.editors.elements;

import com.zendanix.edge.platform.core.editor.editors.elements.AbstractElementFactory;
import com.zendanix.edge.platform.optional.webkit.inputs.WebkitEditorInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IMemento;

public class WebkitEditorFactory extends AbstractElementFactory {

	public static final String ID = WebkitEditorFactory.class.getName();

	@Override
	public WebkitEditorInput getEditorInput() {
		return new WebkitEditorInput(null, null);
	}

	@Override
	public IAdaptable createElement(IMemento memento) {
		// Entries missing from the memento come back as null, and those nulls reach the setters
		// unchanged.
		String homeUrl = memento.getString("homePage");
		String name = memento.getString("name");
		String toolTip = memento.getString("toolTipText");
		String pluginId = memento.getString("pluginId");

		WebkitEditorInput editorInput = getEditorInput();
		editorInput.setName(name);
		editorInput.setToolTipText(toolTip);
		editorInput.setHomeUrl(homeUrl);
		editorInput.setPluginId(pluginId);

		return editorInput;
	}
}
