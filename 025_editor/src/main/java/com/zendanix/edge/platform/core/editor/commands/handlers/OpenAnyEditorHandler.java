/*
 * Opens the editor named by the "editorId" parameter on the active page, each time with a new
 * DefaultEditorInput whose name and tooltip both come from the "name" parameter.
 */
package com.zendanix.edge.platform.core.editor.commands.handlers;

import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.internal.inputs.DefaultEditorInput;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenAnyEditorHandler extends AbstractHandler {
  private static final ILoggerService logger = Activator.getDefault().getLoggerService();


  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Map<String, String> propertiesMap = event.getParameters();

    String editorId = propertiesMap.get("editorId");
    String name = propertiesMap.get("name");

    IWorkbenchPage wPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    DefaultEditorInput editorInput = new DefaultEditorInput();
    editorInput.setName(name);
    editorInput.setToolTipText(name);
    
    try {
      // A PartInitException is only logged as a warning. The command then finishes normally with
      // null, so the caller sees no exception.
      wPage.openEditor(editorInput, editorId);
    } catch (PartInitException e) {
     logger.warning(e.getMessage());
    }
    return null;
  }

}
