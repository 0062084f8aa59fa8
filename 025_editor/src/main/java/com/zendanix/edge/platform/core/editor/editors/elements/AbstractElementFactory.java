/*
 * Rebuilds a saved editor input: createElement reads the "name" and "toolTipText" keys from the
 * memento and sets them on the input that the subclass supplies through getEditorInput.
 */
package com.zendanix.edge.platform.core.editor.editors.elements;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public abstract class AbstractElementFactory implements IElementFactory
{
	/**
	 * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
	 */
	public IAdaptable createElement(IMemento memento) {
		
		// A missing key gives null from getString, and that null is passed on to the input
		// unchanged.
		String name = memento.getString("name");
		String toolTipText = memento.getString("toolTipText"); 

		AbstractEditorInput editorInput = getEditorInput();
		editorInput.setName(name);
		editorInput.setToolTipText(toolTipText);

		return editorInput;
		
	}
	
	public abstract AbstractEditorInput getEditorInput();

}
