/*
 * Single-page wizard that installs plugins missing from a profile. It shows one install page whose
 * description and error texts are formatted with the profile name. On cancel it stops the page's
 * install job before the base cancel handling runs.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards;

import com.zendanix.edge.prov2.client.director.internal.Messages;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.InstallPage;
import com.zendanix.edge.prov2.client.director.internal.util.Bundle;
import com.zendanix.edge.prov2.client.director.internal.util.MessageBuilder;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import java.util.List;

public class InstallMissingPluginsWizard extends AbstractInstallWizard {

	private ProvisioningProfile provisioningProfile;
	protected InstallPage installPage;
	public boolean canFinish = true;
	private List<Bundle> missingBundles;

	public InstallMissingPluginsWizard(ProvisioningProfile provisioningProfile, List<Bundle> missingBundles) {
		setNeedsProgressMonitor(false);
		this.provisioningProfile  = provisioningProfile;
		this.missingBundles = missingBundles;
	}

	/**
	 * Called by InstallWizardDialog.createContents. installPage stays null until then.
	 */
	public void addPages() {
		installPage = new InstallPage(provisioningProfile, 
				new MessageBuilder(Messages.launcher_missing_plugins_installation_install_description, provisioningProfile.getProfileName()).getMessageDisplayForm(),
				new MessageBuilder(Messages.launcher_missing_plugins_installation_error_text, provisioningProfile.getProfileName()).getMessageDisplayForm());
		addPage(installPage);
	}

	@Override
	public boolean performCancel() {
		// Relies on addPages having run. The job is cancelled before the base class can set the
		// error return code.
		installPage.cancelInstallWizardJob();
		return super.performCancel();
	}

}
