package com.zendanix.edge.platform.core.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Allow to add custom wizard page into Wizard.
 * 
 */
public interface IContributorWizardPage {

	/**
	 * Method which return information if the wizard page is needed in current platform configuration
	 * 
	 * @return <code>true</code> if wizard page is needed in current platform configuration.<br>
	 *         <code>false</code> if wizard page is not needed in current platform configuration.
	 */
	public boolean isWizardPageNeeded();

	/**
	 * 
	 * @return wizard page
	 */
	public IWizardPage contributeWizardPage();
	
	

}
