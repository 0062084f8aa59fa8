/*
 * Base for profile installers. installProfile runs a pre-install action and opens an install
 * wizard dialog. On success it runs the post-install action; on cancel or error it removes the p2
 * profile from the registry. Subclasses supply the profile name and post-install step, and may
 * replace the dialog, the action objects or installProfile itself. The default actions call back
 * into this strategy, so pre- and post-install work lives in its overridable methods.
 */
package com.zendanix.edge.prov2.client.director.internal.install.strategy;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.install.ExtraInstallAction;
import com.zendanix.edge.prov2.client.director.internal.install.PostInstallActionImpl;
import com.zendanix.edge.prov2.client.director.internal.install.PreInstallActionImpl;
import com.zendanix.edge.prov2.client.director.internal.install.ProvisioningProfileResult;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.InstallNewProfileWizard;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.InstallWizardDialog;
import com.zendanix.edge.prov2.client.director.internal.util.LocalMetadataCleaner;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;

import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public abstract class AbstractInstallProfileStrategy {

	protected static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private static final String COM_SABRE_EDGE_APP_BLUEPRINT_IU = "com.zendanix.edge.app.blueprint";

	/**
	 * EXIT_OK and EXIT_CANCEL equal the codes JFace Window.open returns for OK and Cancel, so a
	 * dialog's return code can be reported as is.
	 */
	public static final int EXIT_OK = 0;
	public static final int EXIT_CANCEL = 1;
	public static final int EXIT_ERROR = 13;
	protected IProvisioningConfigurator configurator;

	protected ProvisioningProfile provisioningProfile;

	public AbstractInstallProfileStrategy(IProvisioningConfigurator configurator, ProvisioningProfile provisioningProfile) {
		this.configurator = configurator;
		this.provisioningProfile = provisioningProfile;
	}

	protected String getIUsToInstall() {
		return COM_SABRE_EDGE_APP_BLUEPRINT_IU;
	}

	public void preInstallAction() throws ProvisionException {
		LocalMetadataCleaner localMetadataCleaner = new LocalMetadataCleaner(configurator);
		localMetadataCleaner.fixXmlMetadata();
	}

	public abstract void postInstallAction() throws ProvisionException;

	protected abstract String getProfileName();

	protected String getProfileDestination() {
		return configurator.getUserProfileDirectory(getProfileName());
	}

	protected String getBundlePoolDirectory() {
		return configurator.getBundlePoolDirectory();
	}

	/**
	 * The work runs through UiThreadInvoker, and syncExec hands back its result. The result starts
	 * as EXIT_ERROR and keeps that value when no dialog is built or when a pre- or post-install
	 * action throws, because the final assignment is then skipped.
	 */
	public ProvisioningProfileResult installProfile() {
		UiThreadInvoker<ProvisioningProfileResult> invoker = new UiThreadInvoker<ProvisioningProfileResult>() {
			ProvisioningProfileResult result = new ProvisioningProfileResult(EXIT_ERROR);

			@Override
			protected ProvisioningProfileResult invoke() {
				try {
					WizardDialog wizardDialog = getWizardDialog();
					if (wizardDialog != null) {
						ExtraInstallAction preInstallAction = getPreInstallAction();
						// Runs before the dialog opens; a ProvisionException here means the dialog
						// is never shown.
						preInstallAction.execute();

						// A code other than 0, 1 or 13 triggers neither post-install work nor
						// removal, but it is still returned.
						int returnCode = wizardDialog.open();
						if (returnCode == EXIT_OK) {
							ExtraInstallAction postInstallAction = getPostInstallAction();
							postInstallAction.execute();
						} else if (returnCode == EXIT_ERROR || returnCode == EXIT_CANCEL) {
							// Cancel and error are handled alike, and the boolean outcome is not
							// checked.
							removeCorruptedProfile();
						}
						result = new ProvisioningProfileResult(returnCode);
					}
				} catch (ProvisionException e) {
					logger.severe("Could not execute P2ProvisioningTask", e);
				}
				return result;
			}
		};
		return invoker.syncExec();
	}

	/**
	 * An override that returns null makes installProfile report EXIT_ERROR without running any
	 * action.
	 */
	protected WizardDialog getWizardDialog() {
		return new InstallWizardDialog(PlatformUI.createDisplay().getActiveShell(), new InstallNewProfileWizard(
				provisioningProfile));
	}

	protected ExtraInstallAction getPreInstallAction() throws ProvisionException {
		return new PreInstallActionImpl(this);
	}

	protected ExtraInstallAction getPostInstallAction() throws ProvisionException {
		return new PostInstallActionImpl(this);
	}

	/**
	 * Returns true only when a profile existed and was both removed from the registry and cleared
	 * from the wrapper. A missing profile or any exception, unchecked ones included, gives false
	 * after logging.
	 */
	protected boolean removeCorruptedProfile() {
		String profileName = null;
		try {
			profileName = getProfileName();
			String profileDestination = getProfileDestination();
			logger.info("Looking for corrupted profile: " + profileName + " in location: " + profileDestination);

			IProfile profile = provisioningProfile.getProfile();
			if (profile == null) {
				logger.info("Profile " + profileName + " not found");
				return false;
			}

			logger.info("Deleting corrupted profile: " + profileName);
			String profileId = profile.getProfileId();
			IProfileRegistry profileRegistry = provisioningProfile.getProvisioningService().getProfileRegistry();

			profileRegistry.removeProfile(profileId);
			provisioningProfile.clearProfile();

			return true;
		}
		catch (Exception e) {
			logger.severe("Removal of corrupted profile " + profileName + " failed", e);
			return false;
		}
	}
}
