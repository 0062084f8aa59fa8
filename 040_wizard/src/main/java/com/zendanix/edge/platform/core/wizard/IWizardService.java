package com.zendanix.edge.platform.core.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * 
 * Provides a service interface for using the Wizard Framework to perform application configuration
 * 
 */
public interface IWizardService {
	
	/**
	 * Allow to open wizard if any {@link IWizardPage} contributor needs it.
	 * <p>
	 * The given welcome page, if not <code>null</code>, is shown as the first page of the wizard.
	 * </p>
	 */
	public void showWizardIfNeeded(IWizardPage welcomePage);

}
