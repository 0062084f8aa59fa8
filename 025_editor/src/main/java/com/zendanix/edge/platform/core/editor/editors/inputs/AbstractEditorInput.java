package com.zendanix.edge.platform.core.editor.editors.inputs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Superclass for all editor inputs in Edge.
 */
public abstract class AbstractEditorInput implements IEditorInput, IPersistableElement {

    /**
     * Key for the input's name in the memento written by saveState; restoring from a memento must
     * read the same key.
     */
    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    public static final String TOOLTIP_ATTRIBUTE = "toolTipText"; //$NON-NLS-1$

    private String name;
    private String toolTipText;

    /**
     * Always reports the input as existing, whether or not any backing resource does.
     */
    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /**
     * Returns <code>this</code> as the persistable.
     */
    @Override
    public IPersistableElement getPersistable() {
        return this;
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    /**
     * Inputs are recreated from a saved memento by the element factory with this id, so the id
     * must match a registered factory.
     */
    @Override
    public String getFactoryId() {
        return "com.zendanix.edge.platform.core.editor.internal.elements.DefaultElementFactory"; //$NON-NLS-1$
    }

    @Override
    public void saveState(IMemento memento) {
        memento.putString(NAME_ATTRIBUTE, getName());
        memento.putString(TOOLTIP_ATTRIBUTE, getToolTipText());
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the toolTipText
     */
    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * @param toolTipText
     *            the toolTipText to set
     */
    public void setToolTipText(String toolTipText) {
        // A null tool tip is stored as an empty string, so getToolTipText returns null only if
        // this setter was never called.
        if (toolTipText == null) {
            toolTipText = ""; //$NON-NLS-1$
        }
        // Escape ampersands so they are not rendered as mnemonic markers.
        toolTipText = toolTipText.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
        // Example: "A&B" is stored as "A&&B". Passing an already escaped value doubles it again,
        // so "A&&B" becomes "A&&&&B".
        this.toolTipText = toolTipText;
    }
}
