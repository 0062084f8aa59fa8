package com.zendanix.edge.platform.core.editor.editors.inputs;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * This class is the extension of {@link AbstractEditorInput} whose persistable element is
 * <code>null</code>, so the input is not persisted.
 */
public class NonPersistentEditorInput extends AbstractEditorInput {

    public static final String PERSISTIND_ATTRIBUTE = "persistInd"; //$NON-NLS-1$

    /**
     * Returning null stops the workbench from saving this input between sessions.
     */
    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getFactoryId() {
        return null;
    }

    /**
     * Left empty on purpose, so nothing from the superclass reaches the memento.
     */
    @Override
    public void saveState(IMemento memento) {
        // intentional to mark as non persistable
    }

}
