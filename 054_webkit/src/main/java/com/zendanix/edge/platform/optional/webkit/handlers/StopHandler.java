package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * When this handler is executed, it looks for an active WebkitEditor and
 * prompts it to stop loading the page.
 */
public class StopHandler extends WebkitActionHandler {
    /**
     * Assumes the active editor is an AbstractWebkitEditor; the cast throws ClassCastException for
     * any other editor.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ((AbstractWebkitEditor) getActiveEditor()).stop();
        return null;
    }
}
