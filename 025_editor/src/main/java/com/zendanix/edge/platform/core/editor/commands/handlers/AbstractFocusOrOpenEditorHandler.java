/*
 * Command handler template that takes the command's parameter map and chooses among opening an
 * editor, focusing it, or reporting that it already has focus. Subclasses supply the checks and
 * the actions, and each of them receives the same map.
 */
package com.zendanix.edge.platform.core.editor.commands.handlers;

import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public abstract class AbstractFocusOrOpenEditorHandler extends AbstractHandler {
  
  protected ILoggerService logger = Activator.getDefault().getLoggerService();

  public Object execute(ExecutionEvent event) throws ExecutionException {

    // Did we ever open the editor?
    // Is it currently the active one?

    Map<String, String> map = event.getParameters();

    // The opened check runs first, and the active check is asked only when that check reports an
    // open editor. So with the editor open but not active, setFocusOnEditor runs; with it not
    // open, only openEditor runs.
    if (isEditorOpened(map)) {

      if (isActiveEditor(map)) {
        notifyEditorIsFocused(map);
      } else {
        setFocusOnEditor(map);
      }
    } else {
      openEditor(map);
    }
    // The handler gives no result value to the command framework.
    return null;
  }
  
  protected abstract void openEditor(Map<String, String> map);
  protected abstract boolean isEditorOpened(Map<String, String> map);
  protected abstract boolean isActiveEditor(Map<String, String> map);
  protected abstract void setFocusOnEditor(Map<String, String> map);
  /**
   * The default does nothing when the editor is already active; subclasses may override it to
   * react.
   */
  protected void notifyEditorIsFocused(Map<String, String> map) {
    return;
  }
}
