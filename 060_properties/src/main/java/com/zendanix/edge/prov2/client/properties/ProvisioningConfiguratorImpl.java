/*
 * Builds the provisioning folder layout from a client base path: the "Common" bundle pool under
 * it, profile registry entries under a Profiles folder, and the launcher profile under the shared
 * configuration path. It reads and writes provisioning.properties files through
 * ProvisioningProperties. The logger and environment are static and are filled once when the class
 * loads. If the Activator is not started at that moment, both stay null, and any method that logs
 * will then throw.
 */
package com.zendanix.edge.prov2.client.properties;

import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.prov3.client.locator.localartifactrepository.LocalArtifactRepositoriesDirectory;

import java.io.File;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ProvisioningConfiguratorImpl implements IProvisioningConfigurator {

	protected static ILoggerService logger;
	protected static String env;

	static {
		// When the bundle is not running at class load, env stays null and getEnv returns null for
		// the rest of the class's life.
		if (Activator.getDefault() != null) {
			logger = Activator.getDefault().getLoggerService();
			env = Activator.getDefault().getOriginalEposEnv();
		}
	}

	private Properties properties;

	private static final String EDGE_PROFILES_LOCATION = "edge.profiles.location";
	private static final String EDGE_PREFERENCES_LOCATION = "edge.preferences.location";

	private String baseDirectory;

	public ProvisioningConfiguratorImpl(String clientPath) {
		baseDirectory = clientPath;
	}

	@Override
	public String getBaseDirectory() {
		return baseDirectory;
	}

	@Override
	public String getBundlePoolDirectory() {
		// For example, a base of /opt/client gives /opt/client/Common, and artifacts.xml then sits
		// directly inside that folder.
		return getBaseDirectory() + File.separator + "Common";
	}

	@Override
	public String getLauncherProfileDirectory() {
		// Resolves to
		// <base>/Common/configuration/<arch>/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile,
		// independent of the constructor's base directory.
		return ProvisioningUtils.getConfigurationPath()
				.resolve("org.eclipse.equinox.p2.engine/profileRegistry/" + LAUNCHER_PROFILE_NAME + ".profile")
				.toString();
	}

	@Override
	public String getUserProfileDirectory(String profileName) {
		// The profile name is not checked. For example, ABC_42 gives
		// <profiles>/org.eclipse.equinox.p2.engine/profileRegistry/ABC_42.profile, and a null name
		// becomes "null.profile".
		return getUserProfilesDirectory() + File.separator + "org.eclipse.equinox.p2.engine" + File.separator
				+ "profileRegistry" + File.separator + profileName + ".profile";
	}

	@Override
	public String getUserProfilesDirectory() {
		String userProfilesParentDirectory = getUserProfilesParentDirectory();

		if (userProfilesParentDirectory == null) {
			// Without the edge.profiles.location argument, the folder is resolved against the
			// process working directory.
			return Paths.get("Profiles", ProvisioningUtils.getNonLegacyArchName()).toAbsolutePath().toString();
		}

		// remove leading and trailing quotes if present to avoid extra " added to path by Paths.get
		return Paths.get(userProfilesParentDirectory.replaceAll("^\"|\"$", ""), "Profiles",
				ProvisioningUtils.getNonLegacyArchName()).toAbsolutePath().toString();
	}

	/**
	 * Gets the EDGE_PROFILES_LOCATION app arg.
	 *
	 * @return the edge profiles location app arg
	 */
	protected String getUserProfilesParentDirectory() {
		// Overriding this hook moves every path built on getUserProfilesDirectory, including user
		// profile folders and the cache path.
		return PlatformUtils.getAppArgValue(EDGE_PROFILES_LOCATION);
	}

	@Override
	public String getProfilePreferencesDirectory(String profileName) {
		String profilePreferencesDirectory = null;
		// Returns null both when the argument is missing and when <preferences>/<profileName> does
		// not exist on disk, so callers cannot tell these cases apart.
		String preferencesDirectory = PlatformUtils.getAppArgValue(EDGE_PREFERENCES_LOCATION);
		logger.info("Preferences directory argument has been read: " + preferencesDirectory);
		if (preferencesDirectory != null) {
			profilePreferencesDirectory = preferencesDirectory + File.separator + profileName;
			if (!(new File(profilePreferencesDirectory).exists())) {
				profilePreferencesDirectory = null;
			}
		}
		return profilePreferencesDirectory;
	}

	@Override
	public String getArtifactsXmlPath() {
		return getBundlePoolDirectory() + File.separator + "artifacts.xml";
	}

	@Override
	public Properties getProperties() {
		// Built once and then cached. Later changes to files or launch arguments are not picked
		// up, and every caller gets the same mutable instance.
		if (properties == null) {
			properties = new Properties();
			// read updatesites property from provisioning.properties file
			Properties provisioningProperties = new ProvisioningProperties().getProperties();
			// Only the update sites entry is copied from the platform-configuration
			// provisioning.properties file.
			if (provisioningProperties.containsKey(PROVISIONING_PROFILE_PROPERTY_UPDATESITES)) {
				properties.put(PROVISIONING_PROFILE_PROPERTY_UPDATESITES,
						provisioningProperties.get(PROVISIONING_PROFILE_PROPERTY_UPDATESITES));
			}

			// local artifact repositories
			File localArtifactRepositoriesDirectory = new LocalArtifactRepositoriesDirectory(ProvisioningUtils
					.getConfigurationPath().resolve(LOCAL_ARTIFACT_REPOSITORIES_DEFAULT_SUFFIX).toString())
							.getDirectory();
			if (localArtifactRepositoriesDirectory != null) {
				properties.put(PROVISIONING_PROFILE_PROPERTY_LOCAL_ARTIFACT_REPOSITORIES,
						localArtifactRepositoriesDirectory.getAbsolutePath());
			}

			// cache (user profile)
			if (Boolean.valueOf(PlatformUtils.getAppArgValue("edge.user.cache"))) {
				// Runs only when edge.user.cache parses as true, ignoring case. The profile name
				// is pcc + "_" + agentId; for example, ABC and 42 give the ABC_42 profile, and
				// "/configuration" is then appended.
				IProfileService profileService = Activator.getDefault().getProfileService();
				properties.put(PROVISIONING_PROFILE_PROPERTY_CACHE_PATH,
						getUserProfileDirectory(profileService.getPcc() + "_" + profileService.getAgentId())
								+ "/configuration");
			}
		}
		return properties;
	}

	@Override
	public String getLauncherBranding() {
		// An empty branding_name skips the app_sabre lookup and falls straight to
		// DEFAULT_BRANDING, because only null triggers that second lookup.
		String branding = Activator.getDefault().getBrandingService().getVariable("branding_name");
		if (branding == null) {
			branding = Activator.getDefault().getBrandingService().getVariable("app_sabre");
		}
		if (branding == null || branding.equals("")) {
			branding = IProvisioningConfigurator.DEFAULT_BRANDING;
		}
		ProvisioningProperties launcherProvisioningProperties = new ProvisioningProperties(
				getLauncherProfileDirectory() + File.separator + "configuration" + File.separator
						+ ProvisioningProperties.DATA_FILE);

		String runMode = launcherProvisioningProperties.getProperty("edge.run.mode");
		logger.info("The runMode is equal to: " + runMode);

		// For example, "Sabre" with run mode "Training" becomes "Sabre_Training" and then
		// "sabre_training" after the lowercase step.
		if (runMode != null && !runMode.equals("")) {
			branding = branding + "_" + runMode;
		}
		branding = branding.toLowerCase(Locale.ROOT);

		logger.info("The branding is equal to: " + branding);

		return branding;
	}

	@Override
	public void storeProvisioningProperties(Map<String, String> propertiesMap, String profileName) {
		// Only null is rejected here. An empty map still clears and rewrites the user file.
		if (propertiesMap == null) {
			logger.info("No properties to store.");
		} else {
			try {
				ProvisioningProperties userProvisioningProperties = new ProvisioningProperties(
						getUserProfileDirectory(profileName) + File.separator + "configuration" + File.separator
								+ ProvisioningProperties.DATA_FILE);

				// Clearing the loaded content first means the saved file holds only the two
				// install paths plus the map's entries. A map key named install.base.dir overrides
				// the computed value, because the map is merged last.
				Properties properties = userProvisioningProperties.getProperties();
				properties.clear();

				properties.put("install.base.dir", getBaseDirectory());
				properties.put("install.common.base.dir", getBundlePoolDirectory());

				userProvisioningProperties.store(propertiesMap);
			} catch (Exception e) {
				// Failures are logged and not rethrown, so callers cannot detect a failed write.
				logger.severe("Unable to store provisioning properties.", e);
			}
		}
	}

	@Override
	public void storeProvisioningPropertiesForDefaultProfile(Map<String, String> propertiesMap) {
		// Unlike the per-profile store, an empty map is skipped, and existing entries in the
		// launcher file are kept because nothing is cleared.
		if (propertiesMap == null || propertiesMap.isEmpty()) {
			logger.info("No properties for default profile to store.");
		} else {
			try {

				ProvisioningProperties defaultProvisioningProperties = new ProvisioningProperties(
						getLauncherProfileDirectory() + File.separator + "configuration" + File.separator
								+ ProvisioningProperties.DATA_FILE);

				defaultProvisioningProperties.store(propertiesMap);
			} catch (Exception e) {
				logger.severe("Unable to store provisioning properties for default profile.", e);
			}
		}
	}

	@Override
	public String getEnv() {
		return env;
	}
}
