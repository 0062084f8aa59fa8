/*
 * Answers queries about the editors in the active workbench page. Each method runs the workbench
 * lookup on the UI thread through a blocking invoker, then builds EditorInfo values in the calling
 * thread. Both methods resolve the active window and page at call time, so results reflect
 * whichever window is active then.
 */
package com.zendanix.edge.platform.core.editor.internal;

import com.zendanix.edge.platform.core.editor.services.EditorInfo;
import com.zendanix.edge.platform.core.editor.services.IEditorService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

/**
 * Implements editor service API.
 */
public class EditorService implements IEditorService {

    @Override
    public List<EditorInfo> getOpenedEditors() {
        UiThreadInvoker<IEditorReference[]> uiInvoker = new UiThreadInvoker<IEditorReference[]>() {

            @Override
            protected IEditorReference[] invoke() {
                return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
            }

        };

        // syncExec blocks until the UI thread has run invoke and returns its value, and a null
        // result yields an empty list.
        IEditorReference[] references = uiInvoker.syncExec();
        List<EditorInfo> openedEditors = new ArrayList<EditorInfo>();
        if (references != null) {
            for (IEditorReference reference : references) {
                // Id and name come from the reference itself, so editors whose parts were never
                // created are still listed.
                openedEditors.add(new EditorInfo(reference.getId(), reference.getName()));
            }
            return openedEditors;
        }
        return openedEditors;
    }

    @Override
    public EditorInfo getActiveEditor() {
        EditorInfo result = null;
        UiThreadInvoker<IEditorPart> uiInvoker = new UiThreadInvoker<IEditorPart>() {

            @Override
            protected IEditorPart invoke() {
                return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            }
        };

        IEditorPart editorPart = uiInvoker.syncExec();
        // With no active editor this returns null; the name here comes from the editor input, not
        // from a reference.
        if (editorPart != null) {
            result = new EditorInfo(editorPart.getEditorSite().getId(), editorPart.getEditorInput().getName());
        }
        return result;
    }
}
