/*
 * Wizard for installing a new profile. Normally it shows a welcome page, a license page and then
 * an install page; when the skip-license app argument is "true", only the install page is added.
 * Cancel stops the install job first, then applies the base handling.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards;

import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.prov2.client.director.internal.Messages;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.ErrorPage;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.InstallNewProfileWelcomePage;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.InstallPage;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.LicensePage;
import com.zendanix.edge.prov2.client.director.internal.util.MessageBuilder;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

public class InstallNewProfileWizard extends AbstractInstallWizard {

	private ProvisioningProfile provisioningProfile;
	protected InstallNewProfileWelcomePage welcomePage;
	protected InstallPage installPage;
	protected LicensePage licensePage;
    protected ErrorPage errorPage;

	public InstallNewProfileWizard(ProvisioningProfile provisioningProfile) {
		setNeedsProgressMonitor(false);
		this.provisioningProfile  = provisioningProfile;
	}

	public void addPages() {
        // Boolean.valueOf is true only for "true" in any case. A null or any other value keeps the
        // welcome and license pages.
        boolean startupDebug = Boolean.valueOf(PlatformUtils.getAppArgValue("com.zendanix.edge.skip.license"));
        if (!startupDebug) {
            welcomePage = new InstallNewProfileWelcomePage(provisioningProfile);
            licensePage = new LicensePage(provisioningProfile);
            addPage(welcomePage);
            addPage(licensePage);
        }
        // Runs before the install page messages are formatted, so those texts are built after the
        // suffixes are cleared.
        Messages.clearLocalSuffixes();
        installPage = new InstallPage(provisioningProfile, 
                new MessageBuilder(Messages.launcher_profile_installation_install_description, provisioningProfile.getProfileName()).getMessageDisplayForm(),
                new MessageBuilder(Messages.launcher_profile_installation_error_text, provisioningProfile.getProfileName()).getMessageDisplayForm());
		// Pages are shown in the order added, so the install page is always the last one.
		addPage(installPage);
	}

	@Override
	public boolean performCancel() {
		// Assumes addPages has already created installPage.
		installPage.cancelInstallWizardJob();
		return super.performCancel();
	}

}
