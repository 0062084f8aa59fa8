/*
 * Wizard pages implement this so MySabreWizardDialog blocks Next and Finish while hasErrors
 * returns true.
 */
package com.zendanix.edge.platform.core.ui.dialogs;

public interface IWizardValidatable {
	public boolean hasErrors();
}
