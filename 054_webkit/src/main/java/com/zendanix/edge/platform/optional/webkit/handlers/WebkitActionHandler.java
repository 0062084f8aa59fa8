package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.ui.IEditorPart;

/**
 * Abstract class for Webkit command handlers. Contains methods common to the
 * handlers.
 */
public abstract class WebkitActionHandler extends AbstractHandler {
    /**
     * Returns the active editor.
     *
     * @return the active editor part.
     */
    protected IEditorPart getActiveEditor() {
        // Every subclass resolves the editor through EditorUtils and casts the result without
        // checking its type.
        return EditorUtils.getActiveEditor();
    }
}
