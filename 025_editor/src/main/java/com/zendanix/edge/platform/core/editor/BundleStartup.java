/*
 * Runs at workbench early startup: obtains the workspace, then schedules a background job that
 * deletes the preview temp directory.
 */
package com.zendanix.edge.platform.core.editor;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IStartup;

public class BundleStartup implements IStartup {

	public BundleStartup() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	@Override
	public void earlyStartup() {
		ResourcesPlugin.getWorkspace();
		new RemovePreviewTempDirJob().schedule();
	}

}
