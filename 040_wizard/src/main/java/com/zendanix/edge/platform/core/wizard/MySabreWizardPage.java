/*
 * Abstract JFace wizard page that only passes the page name on to WizardPage; subclasses still
 * supply createControl.
 */
package com.zendanix.edge.platform.core.wizard;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base class of the wizard pages that contributors add to the Wizard Framework (see
 * {@link IContributorWizardPage}).
 * 
 */
public abstract class MySabreWizardPage extends WizardPage {

	/**
	 * @param pageName
	 *            name of the page
	 */
	protected MySabreWizardPage(String pageName) {
		super(pageName);
	}

}
