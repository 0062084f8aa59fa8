/*
 * An empty workbench preference page: createContents returns a blank composite, and init removes
 * the Default and Apply buttons, so the page adds no controls and stores no values.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Sabre system preference page
 */
public class SabreSystemPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	
	public SabreSystemPreferencePage() {
	}
	
	protected Control createContents(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		
		return result;
	}
	
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}
}
