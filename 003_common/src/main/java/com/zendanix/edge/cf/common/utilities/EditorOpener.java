/*
 * Finds or opens a workbench editor by id and returns its part. invoke first looks through the
 * active page's editor references; an open editor is returned as is unless forceFocus is TRUE, in
 * which case FocusOrOpenEditorHandler is run to bring it forward. When no match exists, the
 * handler opens it only if forceOpen is set, otherwise null comes back.
 */
package com.zendanix.edge.cf.common.utilities;

import com.zendanix.edge.platform.core.editor.commands.handlers.FocusOrOpenEditorHandler;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

/**
 * Class for opening and focusing editors.
 * 
 */
public class EditorOpener extends AbstractOpener<IEditorPart> {

    private String editorId = "";

    public EditorOpener(String editorID) {
        this.editorId = editorID;
    }

    public EditorOpener() {

    }

    /**
     * @param editorId - Indicates editor id.
     */
    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    @Override
    protected IEditorPart invoke() {
        IEditorPart part = getEditorIfOpen();
        if (part != null) {
            if (!Boolean.TRUE.equals(forceFocus)) {
                return part;
            } else {
                return openAndFocus();
            }
        } else if (forceOpen) {
            return openAndFocus();
        }

        return null;
    }

    /**
     * The handler receives only the editorId parameter; the result is whatever editor is active
     * afterwards, and an ExecutionException yields null.
     */
    private IEditorPart openAndFocus() {
        FocusOrOpenEditorHandler handler = new FocusOrOpenEditorHandler();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("editorId", editorId);
        ExecutionEvent event = new ExecutionEvent(null, parameters, null, null);
        try {
            handler.execute(event);
            IEditorPart editor = EditorUtils.getActiveEditor();
            return editor;
        } catch (ExecutionException exc) {
            return null;
        }
    }

    private IEditorPart getEditorIfOpen() {
        IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getEditorReferences();
        for (IEditorReference ref : editorReferences) {
            if (ref.getId().equals(editorId)) {
                // getEditor(false) does not restore the part, so an editor that is listed but not
                // yet restored gives null here and invoke then treats it as not open.
                return ref.getEditor(false);
            }
        }

        return null;
    }

}
