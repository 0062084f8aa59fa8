package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.optional.webkit.dialogs.WebkitBrowserDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Handler to open a Eclipse dialog working like a browser.
 *
 */
public class OpenWebkitDialogHandler extends AbstractHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    WebkitBrowserDialog dialog = createWebkitBrowserDialog(event);

    openWebkitBrowserDialog(dialog);

    return null;
  }

  /**
   * Opens the webkit browser dialog.
   *
   * @param dialog the dialog to open
   */
  protected void openWebkitBrowserDialog(WebkitBrowserDialog dialog) {
    dialog.open();
  }

  /**
   * Creates the webkit browser dialog from the event parameters.
   *
   * @param event the event
   *
   * @return the created instance
   */
  protected WebkitBrowserDialog createWebkitBrowserDialog(ExecutionEvent event) {

    // A missing width or height becomes -1. A value that is not an integer makes Integer.valueOf
    // throw NumberFormatException; "800" gives 800.
    int width = event.getParameter("width") != null ? Integer.valueOf(event.getParameter("width"))
        : -1;
    int height = event.getParameter("height") != null ? Integer.valueOf(event.getParameter("height"))
        : -1;
    // The dialog is parented to the active workbench window's shell.
    Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    return new WebkitBrowserDialog(parent, event.getParameter("title"),
        event.getParameter("url"), width, height);
  }

}
