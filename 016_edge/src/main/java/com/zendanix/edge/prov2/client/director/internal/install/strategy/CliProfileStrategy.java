/*
 * Installs or repairs a profile for command-line use without opening a wizard. installProfile
 * picks a strategy from whether the p2 profile exists and whether config.ini names bundles missing
 * from the pool. It then replaces that strategy's wizard flow with cliInstallProfile, which runs
 * the pre-install action, creates the profile if needed and applies a p2 provisioning plan
 * directly. A clean run also updates the DefaultProfile built through the factory.
 */
package com.zendanix.edge.prov2.client.director.internal.install.strategy;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.install.ExtraInstallAction;
import com.zendanix.edge.prov2.client.director.internal.install.PostInstallActionImpl;
import com.zendanix.edge.prov2.client.director.internal.install.PreInstallActionImpl;
import com.zendanix.edge.prov2.client.director.internal.install.ProvisioningProfileResult;
import com.zendanix.edge.prov2.client.director.internal.util.Bundle;
import com.zendanix.edge.prov2.client.p2.CustomProvisioningPlan;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfileConfiguratorImpl;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfilesFactory;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;
import com.zendanix.edge.prov2.client.properties.ProvisioningUtils;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;

@SuppressWarnings("restriction")
public class CliProfileStrategy extends FixExistingProfileStrategy {
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private ProvisioningProfilesFactory factory;

	public CliProfileStrategy(IProvisioningConfigurator configurator, ProvisioningProfile provisioningProfile,
			ProvisioningProfilesFactory factory) {
		super(configurator, provisioningProfile);
		this.factory = factory;
	}

	@Override
	public ProvisioningProfileResult installProfile() {
		// A null strategy means the profile lookup inside getStrategy threw ProvisionException.
		AbstractInstallProfileStrategy strategy = getStrategy();
		if (strategy == null) {
			return new ProvisioningProfileResult(EXIT_ERROR);
		}
		ProvisioningProfileResult result = strategy.installProfile();
		// The default profile is updated only after the chosen profile succeeded; if that update
		// fails, the overall result becomes EXIT_ERROR.
		if (result.getCode() == EXIT_OK) {
			result = updateDefaultProfile();
		}
		// Need to exit with CANCEL
		if (result.getCode() == EXIT_OK) {
			// The strategies getStrategy builds yield only EXIT_OK or EXIT_ERROR, so the caller
			// sees EXIT_CANCEL or EXIT_ERROR, never EXIT_OK.
			result = new ProvisioningProfileResult(EXIT_CANCEL);
		}
		return result;
	}

	protected AbstractInstallProfileStrategy getStrategy() {
		AbstractInstallProfileStrategy strategy = null;
		try {
			// Repair is chosen only for an existing profile with at least one absent bundle. A
			// missing profile, an empty missing list or an unreadable config.ini (a null list) all
			// lead to the new-profile strategy.
			if (provisioningProfile.getProfile() != null && !isListOfMissingBundlesEmpty()) {
				// The missing list is passed as null because only the wizard uses it, and this
				// override never opens one.
				strategy = new InstallMissingPluginsProfileStrategy(configurator, provisioningProfile, null) {
					@Override
					public ProvisioningProfileResult installProfile() {
						return cliInstallProfile(this);
					}
				};
			} else {
				strategy = new InstallNewProfileStrategy(configurator, provisioningProfile) {
					@Override
					public ProvisioningProfileResult installProfile() {
						return cliInstallProfile(this);
					}
				};
			}
		} catch (ProvisionException e) {
			logger.warning("Unable to check if profile exits: ", e);
		}
		return strategy;
	}

	/**
	 * The given strategy supplies only the pre- and post-install actions; creation and plan
	 * application use this class's provisioningProfile. Any ProvisionException, including one from
	 * an action, gives EXIT_ERROR with only its message logged.
	 */
	protected ProvisioningProfileResult cliInstallProfile(AbstractInstallProfileStrategy strategy) {
		ProvisioningProfileResult result = new ProvisioningProfileResult(EXIT_OK);
		try {
			ExtraInstallAction preInstallAction = new PreInstallActionImpl(strategy);
			preInstallAction.execute();
			// Checked after the pre-install action, so this reflects any profile removal that
			// action made.
			boolean isProfileExists = (provisioningProfile.getProfile() != null);
			if (isProfileExists == false) {
				provisioningProfile.createProfile();
			}
			result = updateProfile(provisioningProfile);
			if (result.getCode() == EXIT_OK) {
				if (isProfileExists) {
					// For a profile that already existed, only the blueprint root IU properties
					// are saved under its name.
					configurator.storeProvisioningProperties(provisioningProfile.getBlueprintRootIuProperties(),
							getProfileName());
				} else { // Perform post install actions only for new profile
					ExtraInstallAction postInstallAction = new PostInstallActionImpl(strategy);
					postInstallAction.execute();
				}
			}
		} catch (ProvisionException e) {
			logger.info(e.getMessage());
			result = new ProvisioningProfileResult(EXIT_ERROR);
		}
		return result;
	}

	/**
	 * Checks whether any bundle listed in the profile's config.ini is missing from the bundle pool.
	 *
	 * @return true if no bundle is missing, otherwise false
	 */
	protected boolean isListOfMissingBundlesEmpty() {
		List<Bundle> missingBundles = super.calculateListOfMissingBundles();
		// A null list, returned when config.ini can't be read or lacks osgi.bundles, counts as
		// empty.
		if ((missingBundles == null) || (missingBundles.size() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Updates default profile.
	 *
	 * @return Operation status.
	 */
	public ProvisioningProfileResult updateDefaultProfile() {
		// Builds a new wrapper for the profile named DefaultProfile on the same bundle pool. It
		// reuses this configurator's launcher branding, properties and environment, plus the
		// branding service's branding_name variable.
		ProvisioningProfile profile = factory.createProvisioningProfile(new ProvisioningProfileConfiguratorImpl(//
				configurator.getBundlePoolDirectory(), ProvisioningUtils.getConfigurationPath().toString(),
				"DefaultProfile", //
				configurator.getLauncherBranding(), "com.zendanix.edge.app.product", //
				false, configurator.getProperties(), //
				configurator.getEnv(), Activator.getDefault().getBrandingService().getVariable("branding_name")));

		return updateProfile(profile);
	}

	/**
	 * Updates requested profile.
	 *
	 * @param profile
	 *            Profile to update.
	 * @return Operation status.
	 */
	public ProvisioningProfileResult updateProfile(ProvisioningProfile profile) {
		// The plan is applied only if its status is OK. A non-OK status or a ProvisionException
		// gives EXIT_ERROR; unchecked exceptions reach the caller.
		ProvisioningProfileResult result = new ProvisioningProfileResult(EXIT_OK);
		try {
			// Update existing profile
			CustomProvisioningPlan plan = profile.prepareProvisioningPlan(new NullProgressMonitor());
			if (plan.getStatus().isOK()) {

				IStatus status = profile.applyProvisioningPlan(plan, new NullProgressMonitor());

				if (!status.isOK()) {
					logger.severe("Unable to apply provisioning plan for command line mode.");
					result = new ProvisioningProfileResult(EXIT_ERROR);
				}
			} else {
				logger.severe("Unable to prepare provisioning plan for command line mode.");
				result = new ProvisioningProfileResult(EXIT_ERROR);
			}
		} catch (ProvisionException e) {
			logger.severe("Unable to update profile.");
			result = new ProvisioningProfileResult(EXIT_ERROR);
		}
		return result;
	}
}
