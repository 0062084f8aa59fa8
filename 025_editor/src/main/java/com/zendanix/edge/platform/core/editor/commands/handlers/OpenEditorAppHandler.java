/*
 * Opens editors contributed through the editorApp extension point. A static block reads every
 * contribution once, when the class loads, into two lookup maps. execute picks the editor by the
 * className parameter, else by editorId, else opens another instance of the active editor's id
 * while under its maximum count.
 */
package com.zendanix.edge.platform.core.editor.commands.handlers;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;

/**
 * Handler used to launch an editor
 * 
 * <p>The editor is chosen by class name, by editor id, or else another one like the active editor is opened.
 */
public class OpenEditorAppHandler extends AbstractHandler {
    /**
     * Maps each contribution's class attribute to its editorId. A later contribution with the same
     * class replaces the earlier one.
     */
    private static Map<String, String> editorsByClass = new HashMap<>();
    /**
     * Maps editorId to the whole configuration element that is passed to EditorUtils.openEditor. A
     * duplicate id keeps the last one read.
     */
    private static Map<String, IConfigurationElement> editorsById = new HashMap<>();

    static {
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = reg
                .getExtensionPoint("com.zendanix.edge.platform.core.editor.editorApp");
        for (IExtension ext : extensionPoint.getExtensions()) {
            for (IConfigurationElement config : ext.getConfigurationElements()) {
                String editorId = config.getAttribute("editorId");
                editorsByClass.put(config.getAttribute("class"), editorId);
                editorsById.put(editorId, config);
            }
        }
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        String className = event.getParameter("className");
        String editorId = event.getParameter("editorId");
        // className wins when both parameters are given.
        if (className != null) {
            // Two-step lookup: class to id, then id to its configuration element.
            IConfigurationElement config = editorsById.get(editorsByClass.get(className));

            EditorUtils.openEditor(config);
        } else if (editorId != null) {
            EditorUtils.openEditor(editorId);
        } else {
            IEditorPart current = EditorUtils.getActiveEditor();
            String id = current.getEditorSite().getId();
            int count = EditorUtils.countEditors(id);
            int max = EditorUtils.getEditorMaximumConstraint(id);
            // A maximum of 0 means no limit. With max 3, two open instances allow a third, while
            // three open instances open nothing.
            if ((max == 0) || (count < max)) {
                EditorUtils.openEditor(id);
            }
        }
        return null;
    }

}
