package com.zendanix.edge.platform.core.common.forms;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Utility class that converts the text of the input to uppercase when it loses focus.
 * 
 */
public class TextToUpperCaseFocusListener extends FocusAdapter {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// The listener may only be attached to Text widgets, because any other source fails this
		// cast.
		Text text = (Text) e.getSource();
		// Uses the default locale's uppercase rules.
		text.setText(text.getText().toUpperCase());
	}

}
