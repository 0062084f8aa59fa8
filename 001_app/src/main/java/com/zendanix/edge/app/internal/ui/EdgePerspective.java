/*
 * Builds the initial layout of the application perspective, adding no views and only keeping the
 * editor area visible.
 */
package com.zendanix.edge.app.internal.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class EdgePerspective implements IPerspectiveFactory {

	public static final String ID = "com.zendanix.edge.app.ui.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}
}
