package com.zendanix.edge.bootcheck;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/** A plain view that BrowserCheckStartup shows beside an editor after the browser view. */
public class AssistantCheckView extends ViewPart {

	public static final String ID = "com.zendanix.edge.bootcheck.view";

	@Override
	public void createPartControl(Composite parent) {
		new Label(parent, SWT.NONE).setText("assistant check");
	}

	@Override
	public void setFocus() {
		// nothing takes the focus
	}
}
