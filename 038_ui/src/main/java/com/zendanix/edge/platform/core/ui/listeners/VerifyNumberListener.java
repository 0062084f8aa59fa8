package com.zendanix.edge.platform.core.ui.listeners;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits and control characters through a text field.
 */
public class VerifyNumberListener implements VerifyListener {

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
     */
    @Override
    public void verifyText(VerifyEvent event) {
		char character = event.character;
		// Control characters stay allowed so that keys like backspace still edit the field. The
		// check looks at event.text when event.character is zero (paste or programmatic set).
		// Character.isDigit also accepts non-ASCII digits.
		if (character == 0) {
			for (char c : event.text.toCharArray()) {
				if (!Character.isDigit(c)) {
					event.doit = false;
					return;
				}
			}
			return;
		}
		if (Character.isDigit(character) || Character.isISOControl(character)) {
			return;
		}
		event.doit = false;
	}

}
