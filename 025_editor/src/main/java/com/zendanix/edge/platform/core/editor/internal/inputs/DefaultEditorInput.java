package com.zendanix.edge.platform.core.editor.internal.inputs;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;

/**
 * Dummy editor input for default editors.
 * 
 */
public class DefaultEditorInput extends AbstractEditorInput {

}
