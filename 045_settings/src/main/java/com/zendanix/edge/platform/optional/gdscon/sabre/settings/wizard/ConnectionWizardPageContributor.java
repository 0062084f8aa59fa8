/*
 * Hands the wizard framework a new connection page, and reports the page as needed only while
 * migration has not succeeded. This is the opposite of the page's own omit check, so both agree on
 * when the page appears.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.wizard;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.wizard.IContributorWizardPage;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal.AbstractConnectionPageUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Contributes the Sabre Connection wizard page.
 */
public class ConnectionWizardPageContributor implements IContributorWizardPage {

    protected static final ILoggerService logger = Activator.getDefault().getLoggerService();
    
	protected IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	public ConnectionWizardPageContributor() {
		super();
	}

	@Override
	public IWizardPage contributeWizardPage() {
		// The page name is also used as its title.
		return new ConnectionWizardPage("Shared Sabre Connection Configuration");
	}

	/**
	 * Returns true if the connection wizard page is needed
	 */
	@Override
	public boolean isWizardPageNeeded() {
		// Negation of ConnectionWizardPage.omit, so the page is contributed only when it would not
		// be omitted.
		return !AbstractConnectionPageUtils.migratedSuccessfully();
	}
}
