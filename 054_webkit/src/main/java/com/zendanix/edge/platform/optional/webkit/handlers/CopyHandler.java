/*
 * Runs the copy action on the active editor, which must be an AbstractWebkitEditor or the cast
 * fails.
 */
package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler that perform a copy on the browser editor.
 *
 */
public class CopyHandler extends WebkitActionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ((AbstractWebkitEditor) getActiveEditor()).copy();
    // Eclipse command handlers return null as their execution result.
    return null;
  }
}
