/*
 * Runs the back action on the active editor, which must be an AbstractWebkitEditor or the cast
 * fails.
 */
package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler to execute a back action on the editor.
 *
 */
public class BackHandler extends WebkitActionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ((AbstractWebkitEditor) getActiveEditor()).back();
    // Eclipse command handlers return null as their execution result.
    return null;
  }
}
