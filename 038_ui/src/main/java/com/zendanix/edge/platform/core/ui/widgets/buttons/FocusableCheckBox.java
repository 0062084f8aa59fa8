/*
 * Wraps a check button in a padded composite. While the check has focus, the composite's
 * background image shows a focus frame from the branding service, and the image is cleared when
 * focus is lost.
 */
package com.zendanix.edge.platform.core.ui.widgets.buttons;

import com.zendanix.edge.platform.core.errors.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FocusableCheckBox extends Composite {

	private Button check;
	
	public FocusableCheckBox(Composite parent, int style) {
		super(parent, style);

		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 2;
		gl.marginWidth = 3;
		setLayout(gl);

		check = new Button(this, SWT.CHECK);
		check.addFocusListener(new CheckboxListener());
	}

	public Button getCheckButton() {
		return check;
	}
	
	/**
	 * setBackgroundImage here is the enclosing composite's, so the image shows in the 2 px top and
	 * bottom and 3 px side margins around the check.
	 */
	public class CheckboxListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			setBackgroundImage(Activator.getDefault().getBrandingService().getImage("form_checkbox_focused"));
		}

		public void focusLost(FocusEvent e) {
			setBackgroundImage(null);
		}
	}
}
