package com.zendanix.edge.prov2.client.launcher.config;

import com.zendanix.edge.prov2.client.launcher.exception.MandatoryLauncherParamNotFoundException;
import com.zendanix.edge.prov2.client.launcher.util.Messenger;
import com.zendanix.edge.prov2.client.launcher.util.PathResolverUtil;
import com.zendanix.edge.prov2.client.launcher.util.SecurePathValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves the launcher's directories and URIs from the locator file, environment variables and
 * the branding. The locator properties, the profiles location and the preferences directory are
 * each worked out once per instance and then reused.
 */
public class DefaultAppLauncherConfigurator extends EnvironmentConfigurator {
	private static Logger logger = LogManager.getLogger(DefaultAppLauncherConfigurator.class);
	private static final String CHARSET_NAME = "UTF-8";
	private static final String DEFAULT_LOCATORS_DIR_WIN = "C:\\Windows";
	private static final String DEFAULT_LOCATORS_DIR_MAC = "/Users/Shared";

	/**
	 * Provov2Client start with this parameter. The environment for which the server
	 * is deployed.
	 **/
	public static final String EDGE_ENV_PARAM = "--edge.env=";

	/**
	 * Provov2Client start with this parameter. The organization for which the
	 * client is deployed.
	 **/
	public static final String EDGE_ENV_ORG_PARAM = "--edge.env.org=";

	/**
	 * Provov2Client start with this parameter. IP address with Service Metadata.
	 **/
	public static final String EDGE_SM_PARAM = "--edge.sm=";

	/**
	 * Provov2Client start with this parameter. IP address with Service Repository.
	 **/
	public static final String EDGE_SRT_PARAM = "--edge.srt=";

	/**
	 * Provov2Client start with this parameter. IP address with Asset.
	 */
	public static final String EDGE_ATK_PARAM = "--edge.atk=";

	/**
	 * Provov2Client start with this parameter. IP address for authentication.
	 */
	public static final String EDGE_AUTH_URI_PARAM = "--edge.auth.uri=";

	/**
	 * Provov2Client start with this parameter. IP address with Source IP.
	 **/
	public static final String EDGE_SRC_IP_PARAM = "--edge.srcIP=";

	/**
	 * Provov2Client start with this parameter. The full path to the location where
	 * profile must be stored.
	 */
	public static final String EDGE_PROFILES_LOCATION_PARAM = "--edge.profiles.location=";

	/**
	 * Provov2Client start with this parameter. The full path to the location where
	 * profile must be stored including architecture folders.
	 */
	public static final String EDGE_PROFILES_LOCATION_WITH_ARCH_PARAM = "--edge.profiles.location.with.arch=";

	/**
	 * Provov2Client start with this parameter. The full path to the location where
	 * preferences must be stored.
	 */
	public static final String EDGE_PREFERENCES_LOCATION_PARAM = "--edge.preferences.location=";

	/**
	 * Provov2Client start with this parameter. The full path to the location where
	 * launcher profile configuration is located.
	 */
	public static final String EDGE_LAUNCHER_PROFILE_CONFIG_LOCATION_PROP = "--edge.launcher.profile.config.location=";

	/**
	 * Provov2Client start with this parameter. The full path to the OS user
	 * preferences location.
	 */
	public static final String EDGE_OS_USER_PREFERENCES_LOCATION_PROP = "--edge.os.user.preferences.location=";

	/**
	 * Provov2Client start with this parameter. The architecture.
	 */
	public static final String EDGE_ARCH = "--edge.arch=";

	/**
	 * Provov2Client start with this parameter. Switch to enable/disable license
	 * check before launching the client. It is used also when other prov artifacts
	 * are deployed.
	 */
	public static final String EDGE_SKIP_LICENSE = "--com.zendanix.edge.skip.license=";

	/**
	 * Switch to enable/disable user cache.
	 */
	public static final String EDGE_USER_CACHE = "--edge.user.cache";

	/**
	 * The install strategy.
	 */

	public static final String EDGE_INSTALL_STRATEGY = "--edge.install.strategy=";

	/**
	 * Provov2Client start with this value. Use cli.install strategy for install the
	 * product.
	 */
	public static final String EDGE_INSTALL_STRATEGY_CLI_INSTALL = "cli.install";

	private String baseDirectory;
	private String profilesDirectory;
	private String preferencesDirectory;
	private boolean isPreferencesDirectorySet;
	private String locatorsDir;
	private IBrandingConfigurator brandingConfigurator;
	Properties locatorProperties;

	/**
	 * super must run first, because it sets the static configuration and default profile paths
	 * that initBrandingConfigurator reads config.ini from.
	 */
	public DefaultAppLauncherConfigurator(String baseDirectory, String env) throws MandatoryLauncherParamNotFoundException {
        super(baseDirectory, env);
        this.baseDirectory = baseDirectory;
		initBrandingConfigurator();
    }

	public String getBaseDirectory() {
		return baseDirectory;
	}

    public EnvironmentConfigurator getEnvironmentConfigurator() {
		return this;
	}

	public IBrandingConfigurator getBrandingConfigurator() {
		return brandingConfigurator;
	}

	private void initBrandingConfigurator() {
		String profileDir = getLauncherProfileDir();
		// A missing config.ini gives empty properties, so the Sabre Red branding is chosen.
		Properties configIniProperties = loadProperties(profileDir + File.separator + "configuration" + File.separator + "config.ini");
		String osgiBundles = configIniProperties.getProperty("osgi.bundles");
		if (osgiBundles != null) {
			String[] brandingParts = osgiBundles.split("com.zendanix.edge.brandings.");
			// Takes the text after the first branding marker, up to the next "_". For
			// "...com.zendanix.edge.brandings.abacus_1.0.0/..." this is "abacus", which is then
			// compared case-insensitively.
			String brandingString = brandingParts.length > 1 ? brandingParts[1].split("_")[0] : null;
			if (brandingString != null && brandingString.equalsIgnoreCase("abacus")) {
				brandingConfigurator = new AbacusBrandingConfigurator();
			} else {
				brandingConfigurator = new SabreredBrandingConfigurator();
			}
		} else {
            brandingConfigurator = new SabreredBrandingConfigurator();
        }
	}

	public String getPluginsDirectory() {
		return getBaseDirectory() + File.separator + "Common" + File.separator + "plugins";
	}

	public String getLauncherProfileDir() {
		return getDefaultProfilePath().toString();
	}

	/**
	 * The directory is created first because getDecodedUriString throws for a path that does not
	 * exist.
	 */
	public String getLauncherProfileConfigLocationURI() {
		File configurationDir = getDefaultProfilePath().resolve("configuration").toFile();
		if (!configurationDir.exists()) {
			configurationDir.mkdirs();
		}
		return getDecodedUriString(configurationDir);
	}

	public void setLocatorsDir(String locatorsDir) {
        this.locatorsDir = locatorsDir;
    }

	/**
	 * Null when the variable is unset, which skips the ProgramData lookup in getLocatorFileName.
	 */
	String getWinProgramData() {
        return System.getenv("ProgramData");
    }
	
	/**
	 * Looks for the locator file, trying the Agency Workspace name first and then
	 * the older Sabre Red and Abacus names in the primary and secondary paths.
	 *
	 * @return Path of the locator file, or null if none was found
	 */
	protected Path getLocatorFileName(String primaryPath, String secondaryPath) {
		// Each step below runs only while no existing file has been found, so the first hit wins.
		// The order is: the agency name (on Windows in %ProgramData% and then c:\ProgramData, on
		// Mac in primaryPath), then the Sabre Red name, then the Abacus name, each of the last two
		// in primaryPath and then secondaryPath. primaryPath must be non-null.
		Path locatorPath = null;
		String env = getEnvSuffix();
		if (!isMac()) {
			// First try to find the locator file for the Agency Workspace
		    if (getWinProgramData() != null) {
	            locatorPath = SecurePathValidator.normalizeToPath(getWinProgramData(), String.format(SabreredBrandingConfigurator.LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY, env));
		    }
			// If the value of the environment variable does not exists OR the
			// locator file does not exists then try the default location
			if ((locatorPath == null || !Files.exists(locatorPath)) && !"C:\\ProgramData".equalsIgnoreCase(getWinProgramData())) {
				locatorPath = Paths.get("c:\\ProgramData", String.format(SabreredBrandingConfigurator.LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY, env))
					.normalize();
			}
		} else {
			locatorPath = Paths.get(primaryPath, String.format(SabreredBrandingConfigurator.LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY, env))
				.normalize();
		}
		// Check if existing the locator file with the name of the old
		// SabreRed maked profile
		if (locatorPath == null || !Files.exists(locatorPath)) {
			locatorPath = Paths.get(primaryPath, String.format(SabreredBrandingConfigurator.LOCATOR_TEMPLATE_FILE_NAME_FORMAT_SABRE_RED, env));
		}
		// If the locator file does not exist, default to a locations
		// pointed by the secondaryPath property (for windows, it would
		// be %SystemRoot%\\.sabreredworkspace%s.locator)
		if ((locatorPath == null || !Files.exists(locatorPath)) && !primaryPath.equals(secondaryPath)) {
			locatorPath = Paths.get(secondaryPath, String.format(SabreredBrandingConfigurator.LOCATOR_TEMPLATE_FILE_NAME_FORMAT_SABRE_RED, env));
		}
		// Check if existing the locator file with the name of the
		// Abacus maked profile
		if (locatorPath == null || !Files.exists(locatorPath)) {
			locatorPath = Paths.get(primaryPath, String.format(".abacusworkspace%s.locator", env));
		}
		// If the locator file does not exist, default to a locations
		// pointed by the secondaryPath property (for windows, it would
		// be %SystemRoot%\\.abacusworkspace%s.locator)
		if ((locatorPath == null || !Files.exists(locatorPath)) && !primaryPath.equals(secondaryPath)) {
			locatorPath = Paths.get(secondaryPath, String.format(".abacusworkspace%s.locator", env));
		}
	
		// locatorPath is never null here. A path that does not exist becomes null, so callers see
		// a single "not found" value.
		if (Files.exists(locatorPath)) {
			logger.info("Locator file path is: " + StringUtils.normalizeSpace(locatorPath.toString()));
		} else {
			logger.info("Locator file not found after searching all possible locations.");
			locatorPath = null;
		}
		return locatorPath;
	}

	protected Properties getLocatorProperties() throws Exception {
		// Loaded once and cached, so setLocatorsDir has no effect after the first call.
		if (locatorProperties == null) {
			Path locatorPath = null;
			if (locatorsDir == null) {
				if (isMac()) {
					locatorPath = getLocatorFileName(DEFAULT_LOCATORS_DIR_MAC, DEFAULT_LOCATORS_DIR_MAC);
				} else if (System.getenv("SystemRoot") != null) {
					locatorPath = getLocatorFileName(System.getenv("SystemRoot"), DEFAULT_LOCATORS_DIR_WIN);
				} else {
					// no Windows (Linux): the macOS folder
					locatorPath = getLocatorFileName(DEFAULT_LOCATORS_DIR_MAC, DEFAULT_LOCATORS_DIR_MAC);
				}
			} else {
				// An explicit locators directory replaces both default search paths.
				locatorPath = getLocatorFileName(locatorsDir, locatorsDir);
			}
			if (locatorPath != null && Files.exists(locatorPath)) {
				locatorProperties = loadProperties(locatorPath.toString());
			} else {
				// Without a locator file the properties are empty, and every lookup falls back to
				// its default.
				locatorProperties = new Properties();
			}
			String profilesLocationLocatorKey = getProfilesLocationLocatorKey();
			// Guarantees the arch-specific profiles key has a value. With no locator entry, that
			// value is the default profiles location.
			if (locatorProperties.getProperty(profilesLocationLocatorKey) == null) {
				String profileLcation = locatorProperties.getProperty(profilesLocationLocatorKey);
				if (profileLcation == null) {
					locatorProperties.put(profilesLocationLocatorKey, getDefaultProfilesLocation());
				} else {
					locatorProperties.put(profilesLocationLocatorKey, profileLcation);
				}
			}
		}
		return locatorProperties;
	}

	/**
	 * The default profiles location is built from the APPData or UserLibrary
	 * directory, the branding's profiles directory prefix and the environment
	 * suffix.
	 *
	 * @return It return default profiles location
	 * @throws MandatoryLauncherParamNotFoundException 
	 */
	public String getDefaultProfilesLocation() throws MandatoryLauncherParamNotFoundException {
		// Example: LOCALAPPDATA C:\Users\<Login>\AppData\Local, prefix "Sabre Red Workspace" and
		// env INT give C:\Users\<Login>\AppData\Local\Sabre Red Workspace-INT0.
		String appData = getAppDataDirectory();
		logger.info(String.format("appData: [vc: %s]", StringUtils.normalizeSpace(appData)));
		String profilesDirectoryPrefix = brandingConfigurator.getProfilesDirectoryPrefix();
		logger.info(String.format("profilesDirectoryPrefix: [vc: %s]", StringUtils.normalizeSpace(profilesDirectoryPrefix)));
		String envSuffix = getEnvSuffix();
		String location = appData + File.separator + profilesDirectoryPrefix + envSuffix;
		logger.info(String.format("returned default profiles location: [vc: %s]", StringUtils.normalizeSpace(location)));
		return location;
	}

	/**
	 * Windows: (C:\Users\<Login>\AppData\Local or C:\Users\<Login>\AppData)
	 * Mac (/Users/<Login>/Library)
	 */
	protected String getAppDataDirectory() {
		if (isMac()) {
			String macAppData = getMacUserLibrary();
			logger.info(
					StringUtils.normalizeSpace("[vc: macAppData: " + macAppData + " isValid: " + PathResolverUtil.validatePath(macAppData)));
			logger.info(String.format("returning macAppData: [vc: %s]", StringUtils.normalizeSpace(macAppData)));
			return macAppData;
		}

		// LOCALAPPDATA wins over APPDATA. Where neither is set (Linux), the user library as on macOS.
		String appData = System.getenv("LOCALAPPDATA");
		if (appData == null) {
			appData = System.getenv("APPDATA");
		}
		if (appData == null) {
			appData = getMacUserLibrary();
		}
		return appData;
	}

	/**
	 * Reads the profiles location from the locator file, resolves it and makes
	 * sure the resolved path exists.
	 * 
	 * @return Location where the profiles of the Agency Workspace will be stored
	 * @throws Exception 
	 */
	public String getProfilesLocation() throws Exception {
		// Only a validated path is cached, so after a failure the next call resolves again.
		if (profilesDirectory == null) {
			String profilesLocationLocatorKey = getProfilesLocationLocatorKey();
			String profilesDirProperty = getLocatorProperties().getProperty(profilesLocationLocatorKey);
			logger.info(String.format("Trying to resolve '" + profilesLocationLocatorKey + "=[vc: %s]' read from locator file", StringUtils.normalizeSpace(profilesDirProperty)));
			String profilesDir = PathResolverUtil.resolvePath(profilesDirProperty);
			// Creates the directory when it is missing. False means it still does not exist after
			// creation was tried.
			boolean validationResult = validateResolvedPath(profilesDir);
			if(!validationResult) {
			    // The user sees the error message before the exception ends the lookup.
			    displayErrorMessage(profilesDir);
			    throw new IllegalArgumentException("Property: 'com.zendanix.edge.profiles.location' wasn't correctly set! Invalid path: " + profilesDir);
			}
			profilesDirectory = profilesDir;
			logger.info(String.format("Resolved and cached property: 'com.zendanix.edge.profiles.location=[vc: %s]'", StringUtils.normalizeSpace(profilesDirectory)));
		}
		return profilesDirectory;
	}
	
	/**
	 * Get skip license property from the locator file to proceed with the license check
	 */	
	public String isSkipLicense() throws Exception
	{
		// Boolean.valueOf gives false for a missing key or for any value other than "true" in any
		// case, so this always returns "true" or "false".
		return Boolean.valueOf(getLocatorProperties().getProperty("com.zendanix.edge.skip.license")).toString();
	}

	/**
	 * Get local artifact repositories property from the locator file
	 */	
	public String getLocalArtifactRepositoriesLocation() throws Exception
	{
		// Uses the same conversion as isSkipLicense, so the result is "true" or "false", never the
		// raw property value.
		return Boolean.valueOf(getLocatorProperties().getProperty("com.zendanix.edge.prov.client.update.localArtifactRepositories")).toString();
	}


	protected void displayErrorMessage(String profilesDir) {
	    new Messenger().displayErrorMessage(Messenger.ERROR_COULD_NOT_RESOLVE_PROFILES_PATH, profilesDir);
    }

    /**
	 * get OS user preferences location
	 * @throws Exception 
	 */
	public String getOSUserPreferencesLocation() throws Exception {
		String osUserPreferencesLocation = getLocatorProperties()
				.getProperty(ILocatorConstants.COM_SABRE_EDGE_OS_USER_PREFERENCES_LOCATION);
		// Without the locator key, the path hangs off the default profiles location. With it, the
		// resolved value gets the branding prefix and env suffix appended, e.g. D:\Data becomes
		// D:\Data\Sabre Red Workspace-INT0\Profiles\...
		if (osUserPreferencesLocation == null) {
			osUserPreferencesLocation = Paths
					.get(getDefaultProfilesLocation(), "Profiles", getNonLegacyArchName(),
							"org.eclipse.equinox.p2.engine/.settings/com.zendanix.edge.platform.core.rest.pref")
					.normalize().toString();
		} else {
			osUserPreferencesLocation = SecurePathValidator.normalizeToPath(PathResolverUtil.resolvePath(osUserPreferencesLocation), brandingConfigurator.getProfilesDirectoryPrefix(), getEnvSuffix(),
					"Profiles", getNonLegacyArchName(),
					"org.eclipse.equinox.p2.engine/.settings/com.zendanix.edge.platform.core.rest.pref").toString();
		}
		return osUserPreferencesLocation;
	}

	/**
	 * get preferences location
	 * @throws Exception 
	 */
	public String getPreferencesDir() throws Exception {
		// Resolved once per instance, even when the result is invalid. An invalid path leaves
		// preferencesDirectory null, and later calls return null without retrying. Unlike
		// getProfilesLocation, no directory is created.
		if (!isPreferencesDirectorySet) {
			String preferencesDirProperty = getLocatorProperties()
					.getProperty(ILocatorConstants.COM_SABRE_EDGE_PREFERENCES_LOCATION);
			logger.info(String.format("Trying to resolve '" + ILocatorConstants.COM_SABRE_EDGE_PREFERENCES_LOCATION + "=[vc: %s]' read from locator file", StringUtils.normalizeSpace(preferencesDirProperty)));			
			// A blank value counts as unset.
			if (preferencesDirProperty == null || preferencesDirProperty.trim().isEmpty()) {
				logger.info("Property '" + ILocatorConstants.COM_SABRE_EDGE_PREFERENCES_LOCATION + " not defined in locator. Using %USERPROFILE% for Windows OS or '${user.home}/Library' path for Mac OS X");
				if (isMac()) {
					preferencesDirProperty = getMacUserHome();
				} else {
					preferencesDirProperty = "%USERPROFILE%";
				}
			}
			String preferencesRootDir = PathResolverUtil.resolvePath(preferencesDirProperty);
			logger.info(String.format("preferencesRootDir: [vc: %s]", StringUtils.normalizeSpace(preferencesRootDir)));

			// Example: a root of C:\Users\<Login> with env INT gives C:\Users\<Login>\Sabre Red
			// Workspace-INT0\Settings.
			String preferencesDir = preferencesRootDir + File.separator + brandingConfigurator.getProfilesDirectoryPrefix()
					+ getEnvSuffix() + File.separator + "Settings";
			logger.info(String.format("preferencesDir: [vc: %s]", StringUtils.normalizeSpace(preferencesDir)));

			Boolean isValid = PathResolverUtil.validatePath(preferencesDir);
			logger.info(String.format("preferencesDir isValid: [vc: %s]", StringUtils.normalizeSpace(String.valueOf(isValid))));
			if (isValid)
				preferencesDirectory = preferencesDir;
			isPreferencesDirectorySet = true;
			logger.info(String.format("Resolved and cached property: '"+ILocatorConstants.COM_SABRE_EDGE_PREFERENCES_LOCATION + "=[vc: %s]'", StringUtils.normalizeSpace(preferencesDirectory)));
			
		}
		logger.info(String.format("Returning preferencesDir location: [vc: %s]", StringUtils.normalizeSpace(preferencesDirectory)));
		return preferencesDirectory;
	}

	protected boolean validateResolvedPath(String path) {
		boolean isValid = PathResolverUtil.validatePath(path);
		if (isValid) {
			return true;
		} else {
			// Makes one creation attempt, then checks the path again.
			PathResolverUtil.createPath(path);
			isValid = PathResolverUtil.validatePath(path);
			if (!isValid) {
				return false;
			}
		}
		return true;
	}

	public String getBaseP2DataAreaUriAsString() {
		return getDecodedUriString(getConfigurationPath().toFile());
	}

	public String getUserP2DataAreaUriAsString(String[] args) throws Exception {
		// Throws if the profiles location cannot be resolved. With an empty arch name, Paths.get
		// drops that element, leaving <profiles>/Profiles.
		return getDecodedUriString(
				Paths.get(getProfilesLocation(), "Profiles", getNonLegacyArchName()).normalize().toFile());
	}

	public String getOSGiFrameworkURI(String osgiBundleName) {
		return getDecodedUriString(SecurePathValidator.normalizeToPath(getPluginsDirectory(), osgiBundleName).toFile());
	}

	private String getDecodedUriString(File file) {
		if (!file.exists()) {
			throw new IllegalArgumentException(
					"Passed file as a parameter not exists, It can provide to unexpected results: " + file
							+ " (not exists)");
		}
		String toDecode = file.toURI().toString();
		String charsetName = getCharsetName();
		try {
			// File.toURI percent-encodes characters such as spaces. Decoding turns
			// "file:/C:/Sabre%20Red/" back into "file:/C:/Sabre Red/".
			return URLDecoder.decode(toDecode, charsetName);
		} catch (UnsupportedEncodingException e) {
			logger.error("UnsupportedEncodingException occurred", e);
			throw new IllegalArgumentException("Could not decode URI due to invalid CHARSET_NAME: " + charsetName, e);
		}
	}

	protected String getCharsetName() {
		return CHARSET_NAME;
	}

	public Properties loadProperties(String propertiesPath) {
		File configIniFile = SecurePathValidator.normalizeToPath(propertiesPath).toFile();
		Properties configIniProperties = new Properties();

		try {
			// Never throws on a missing or unreadable file. It logs the problem and returns empty
			// properties.
			List<String> lines = FileUtils.readLines(configIniFile);
			// Each line is loaded on its own, so a line needs "=" after its first character. Lines
			// starting with "=" or lacking one are skipped, and a trailing backslash does not join
			// lines.
			for (String line : lines) {
				if (line.indexOf("=") > 0) {
					try {
						configIniProperties.load(new StringReader(line));
					} catch (IllegalArgumentException e) {
						logger.error("Can not load line: " + line, e);
					}
				}
			}
        } catch (FileNotFoundException e) {
            logger.error("File does't exist", e);
        } catch (IOException e) {
            logger.error("Could not load properties from file", e);
		}
		return configIniProperties;
	}

	private boolean isMac() {
		String osName = System.getProperty("os.name");
		// Any os.name containing "mac", in any case, counts as Mac.
		final boolean isMac = (osName.toLowerCase().indexOf("mac") >= 0);
		logger.info("isMac: " + isMac);
		return isMac;
	}

	private String getMacUserLibrary() {
		return getMacUserHome() + File.separator + "Library";
	}

	private String getMacUserHome() {
		return System.getProperty("user.home");
	}
	
	private String getProfilesLocationLocatorKey() {
		String profilesLocationLocatorKey = ILocatorConstants.COM_SABRE_EDGE_SE_PROFILES_LOCATION;
		String arch = getNonLegacyArchName();
		if (!arch.isEmpty()) {
			// Example: arch "x86_64" gives "com.zendanix.edge.profiles.location.x86_64", while an
			// empty arch keeps the base key.
			profilesLocationLocatorKey +=  "." + arch;
		}
		return profilesLocationLocatorKey;
	}
}
