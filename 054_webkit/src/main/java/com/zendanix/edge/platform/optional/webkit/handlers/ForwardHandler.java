package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler used to execute a forward action on the editor.
 *
 */
public class ForwardHandler extends WebkitActionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ((AbstractWebkitEditor) getActiveEditor()).forward();
    return null;
  }
}
