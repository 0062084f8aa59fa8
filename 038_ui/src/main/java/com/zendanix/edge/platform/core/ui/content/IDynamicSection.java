/*
 * Section contract: builds its widgets into a given SWT Composite and accepts any number of event
 * listeners.
 */
package com.zendanix.edge.platform.core.ui.content;

import java.util.EventListener;

import org.eclipse.swt.widgets.Composite;

public interface IDynamicSection {
	public void createSectionContent(Composite composite);
	public void addListeners(EventListener... listeners);
}
