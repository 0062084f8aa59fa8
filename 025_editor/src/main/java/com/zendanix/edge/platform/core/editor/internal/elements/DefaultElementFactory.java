/*
 * Creates editor inputs for default editors; each call returns a new, empty DefaultEditorInput.
 */
package com.zendanix.edge.platform.core.editor.internal.elements;

import com.zendanix.edge.platform.core.editor.editors.elements.AbstractElementFactory;
import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.core.editor.internal.inputs.DefaultEditorInput;

/**
 * Element factory providing default editor inputs.
 * 
 */
public class DefaultElementFactory extends AbstractElementFactory {
	/** Identifier of this element factory */
	public static final String ID = "com.zendanix.edge.platform.core.editor.internal.elements.DefaultElementFactory";

	/**
	 * A new instance is returned each time, so editors never share one input object.
	 */
	@Override
	public AbstractEditorInput getEditorInput() {
		return new DefaultEditorInput();
	}
}
