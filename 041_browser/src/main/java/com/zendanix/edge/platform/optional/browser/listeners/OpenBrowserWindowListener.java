package com.zendanix.edge.platform.optional.browser.listeners;

import com.zendanix.edge.platform.optional.browser.dialogs.BrowserDialog;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Listener class for opening another browser from onopen javascript event.
 * The new window is shown in a {@link BrowserDialog}.
 */
public class OpenBrowserWindowListener implements OpenWindowListener {

	/**
	 * Off by default; open() reads it for every new window, so set it before the browser raises
	 * one.
	 */
	private boolean resizeDialogOnOpen = false;
	
	@Override
	public void open(WindowEvent event) {
		BrowserDialog dialog = new BrowserDialog(getParentShell(), getWindowSize(event.size));
		dialog.setTitle(getWindowTitle());
		dialog.setResizeOnOpen(resizeDialogOnOpen);
		dialog.open();
		Browser browser = dialog.getBrowserBox().getBrowser();
        // The dialog's browser is handed back through event.browser, so the requested page loads
        // into the dialog.
        event.required = true;
        event.browser = browser;
	}
	
	public void setResizeDialogOnOpen(boolean resizeDialogOnOpen) {
      this.resizeDialogOnOpen = resizeDialogOnOpen;
  }
	
	/**
	 * Override to return custom title for the dialog.
	 * 
	 * @return dialog title
	 */
	protected String getWindowTitle() {
		// Returns null unless a subclass overrides it.
		return null;
	}
	
	/**
	 * Override to modify dialog size.
	 *
	 * @param size size requested by browser
	 * @return dialog size
	 */
	protected Point getWindowSize(Point size) {
		// Passes the size requested by the browser through unchanged.
		return size;
	}
	
	/**
	 * Override to provide another shell for parenting the dialog.
	 * 
	 * @return parent shell
	 */
	protected Shell getParentShell() {
		// Uses the active workbench window's shell, so a workbench window must be active on the UI
		// thread.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
	
}
