package com.zendanix.edge.app.internal.ui;

/**
 * Shows or hides the macOS application menu. Both callers (Application, LauncherApplication) call
 * it only when {@code Util.isMac()}. Its Cocoa calls need the macOS SWT fragment
 * (org.eclipse.swt.internal.cocoa), which the Linux build does not have, so this build carries no
 * Cocoa code and the method leaves the menu as it is.
 */
public class CocoaUIEnhancer {

	/**
	 * @param show
	 *            true to show the application menu, false to hide it
	 */
	public void showApplicationMenu(boolean show) {
		// nothing to do without the macOS SWT fragment
	}
}
