package com.zendanix.edge.platform.core.editor.utils;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Provides utility methods regarding view handling in application.
 * 
 */
public class ViewUtils {
	/**
	 * Utility constructor.
	 */
	private ViewUtils() {
	}

	/**
	 * Retrieves currently active view.
	 * 
	 * @return Active view or <code>null</code> if none is active
	 */
	public static IWorkbenchPart getActiveView() {
		// getActivePart can return an editor as well as a view, and null when no part is active.
		final IWorkbenchPage workbench = getWorkbenchPage();
		return workbench.getActivePart();
	}

	private static IWorkbenchPage getWorkbenchPage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
