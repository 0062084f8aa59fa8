/*
 * Checks an existing profile for damage. It reads the profile's configuration/config.ini, turns
 * each osgi.bundles entry and the osgi.framework path into a bundle file name, and looks for that
 * file under the bundle pool's plugins directory. installProfile passes any bundles not found to
 * InstallMissingPluginsProfileStrategy; otherwise it reports success without touching the profile.
 * Parsing takes two regex passes: the first extracts a file name from a config.ini entry, and the
 * second splits that name into name, version and suffix. CliProfileStrategy reuses
 * calculateListOfMissingBundles.
 */
package com.zendanix.edge.prov2.client.director.internal.install.strategy;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.install.ProvisioningProfileResult;
import com.zendanix.edge.prov2.client.director.internal.util.Bundle;
import com.zendanix.edge.prov2.client.director.internal.util.Version;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.p2.core.ProvisionException;

public class FixExistingProfileStrategy extends AbstractInstallProfileStrategy {

	private final static String BUNDLE_REGEX_PATTERN_FROM_CONFIG = ".*file:(.*)_([0-9]{1,})\\.([0-9]{1,})\\.([0-9]{1,})\\.(.*)(jar|/).*";

	private final static Pattern bundleRegerPatternFromConfig = Pattern.compile(BUNDLE_REGEX_PATTERN_FROM_CONFIG);

	/**
	 * Applied to a rebuilt name such as org.example.core_3.10.2.qualifier.jar, this gives
	 * org.example.core, 3, 10, 2 and group 5 ".qualifier.jar", which keeps its leading dot.
	 */
	private final static String BUNDLE_REGEX_PATTERN = "(.*)_([0-9]{1,})\\.([0-9]{1,})\\.([0-9]{1,})(.*)";
	private final static Pattern bundleRegexPattern = Pattern.compile(BUNDLE_REGEX_PATTERN);

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	public FixExistingProfileStrategy(IProvisioningConfigurator configurator, ProvisioningProfile provisioningProfile) {
		super(configurator, provisioningProfile);
	}

	@Override
	public ProvisioningProfileResult installProfile() {

		// Starts as success, so a profile with nothing detected missing, or with an unreadable
		// config.ini, is left alone.
		ProvisioningProfileResult result = new ProvisioningProfileResult(IApplication.EXIT_OK);

		List<Bundle> missingBundles = calculateListOfMissingBundles();

		if (missingBundles != null && missingBundles.size() > 0){

			logger.info("Missing bundles size: " + missingBundles.size());

			if (!missingBundles.isEmpty()) {
				logger.info("Missing bundles: " + missingBundles);

				AbstractInstallProfileStrategy installProfileStrategy = new InstallMissingPluginsProfileStrategy(configurator, provisioningProfile, missingBundles);
				result = installProfileStrategy.installProfile();
				logger.info("Installation of missing plugins finished with code: " + result);
			}
		}

		return result;
	}

	/**
	 * Nothing to do here: this strategy never opens a wizard itself, and any repair runs in the
	 * delegated strategy.
	 */
	@Override
	public void postInstallAction() throws ProvisionException {
	}

	@Override
	protected String getProfileName() {
		return provisioningProfile.getProfileName();
	}

	/**
	 * Returns null rather than an empty list when config.ini is missing, unreadable or lacks
	 * osgi.bundles; both callers here treat null as nothing missing.
	 */
	protected List<Bundle> calculateListOfMissingBundles() {
		List<Bundle> missingBundles = validateExistingProfile(getProfileName());

		return missingBundles;
	}

	/**
	 * Validates the profile: checks that all osgi bundles from its config.ini file are present in the bundle pool.
	 *
	 * @param profileName
	 *            name of the profile which will be validated.
	 */
	private List<Bundle> validateExistingProfile(String profileName) {
		String profileDestination = configurator.getUserProfileDirectory(profileName);
		return validateOsgiBundles(profileDestination);
	}

	/**
	 * Validation logic will check that all osgi bundles from config.ini file are present and have the same version.
	 *
	 * @param profileDestination
	 *            location of the profile where osgi bundle should be validated.
	 */
	private List<Bundle> validateOsgiBundles(String profileDestination) {

		logger.fine("profileDestination:" + profileDestination);
		List<Bundle> missingPlugins = null;

		Properties configIniProperties = loadConfigIniProperties(profileDestination);

		logger.fine("configIniProperties:" + configIniProperties);

		if (configIniProperties != null) {
			String osgiBundles = configIniProperties.getProperty("osgi.bundles");

			//
			// Add check of framework
			//
			String osgiFramework = getOsgiFramework(configIniProperties);

			if (osgiBundles != null) {
				missingPlugins = new ArrayList<>();
				// Splitting on commas yields entries such as
				// reference:file:name_1.0.0.qualifier.jar@4. The framework, rewritten into the
				// same form, is checked along with them.
				String[] splitedOsgiBundles = osgiBundles.split(",");

				List<String> bundlesToCheck = new ArrayList<>();
				bundlesToCheck.addAll(Arrays.asList(splitedOsgiBundles));
				if (osgiFramework != null) {
					bundlesToCheck.add(osgiFramework);
				}

				for (String osgiBundle : bundlesToCheck) {

					Bundle bundle = getBundle(osgiBundle);
					// Entries with no file: reference or no numeric major.minor.micro after an
					// underscore, such as org.example.common@2:start, are skipped rather than
					// reported.
					if (bundle == null) {
						continue;
					}

					String pluginsDir = configurator.getBundlePoolDirectory() + "/plugins";
					// Each bundle is looked up by its rebuilt file name, so a jar and an unpacked
					// directory are both found by exists().
					File checkedBundle = new File(pluginsDir, bundle.getFileName());

					if (!checkedBundle.exists() && !checkedBundle.exists()) {
						missingPlugins.add(bundle);
					}
				}
				if (!missingPlugins.isEmpty()) {
					logger.info("missingPlugins:" + missingPlugins);
				}
			}
		}

		return missingPlugins;
	}

	/**
	 * Rewrites the framework path into the osgi.bundles form:
	 * file:plugins/org.example.osgi_3.10.2.qualifier.jar becomes
	 * reference:file:org.example.osgi_3.10.2.qualifier.jar@4. With no slash, lastIndexOf returns
	 * -1 and the whole value is kept.
	 */
	private String getOsgiFramework(Properties configIniProperties) {
		String osgiFramework = configIniProperties.getProperty("osgi.framework");
		if (osgiFramework == null) {
			return null;
		}
		int lastIndexOf = osgiFramework.lastIndexOf("/");

		StringBuilder builder = new StringBuilder();
		builder.append("reference:file:");
		builder.append(osgiFramework.substring(lastIndexOf + 1));
		builder.append("@4");
		return builder.toString();
	}

	/**
	 * Returns null after logging when the file is absent or unreadable. The stream is closed in
	 * finally either way, and a failure to close is only logged.
	 */
	private Properties loadConfigIniProperties(String profileDestination) {

		File configIniFile = new File(profileDestination, "configuration/config.ini");

		InputStream inStream = null;
		Properties configIniProperties = new Properties();

		try {
			inStream = new FileInputStream(configIniFile);
			configIniProperties.load(inStream);
		} catch (final FileNotFoundException e) {
				logger.severe("config.ini file for validated profile can't be found: " + configIniFile);
				return null;
		} catch (final IOException e) {
				logger.severe("properties from config.ini file can't be loaded: " + configIniFile);
				return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (final IOException e) {
						logger.warning("input stream to the config.ini file can't be closed: " + configIniFile);
				}
			}
		}
		return configIniProperties;
	}

	/**
	 * For a jar, group 5 keeps its trailing dot, so appending jar restores
	 * name_3.10.2.qualifier.jar. A directory name is rebuilt without its slash.
	 */
	private static Bundle getBundle(String osgiBundle) {
		Bundle bundle = null;
		Matcher matcher = bundleRegerPatternFromConfig.matcher(osgiBundle);
		if (matcher.matches()) {
			String extension = matcher.group(6);
			String bundleFileName = matcher.group(1) + "_" + matcher.group(2) + "." + matcher.group(3) + "."
					+ matcher.group(4) + "." + matcher.group(5);
			if (extension.equals("jar")) {
				bundleFileName = bundleFileName + extension;
			}
			bundle = buildPlugin(bundleFileName);
		}
		return bundle;
	}

	/**
	 * Each parse helper matches the second pattern against the same name again, so one bundle
	 * costs five matches.
	 */
	private static com.zendanix.edge.prov2.client.director.internal.util.Bundle buildPlugin(String bundleFileName) {
		Version version = parseVersion(bundleFileName);
		String pluginName = parseName(bundleFileName);
		String suffix = parseSuffix(bundleFileName);

		Bundle bundle = new Bundle();
		bundle.appendName(pluginName) //
				.appendVersion(version) //
				.appendSuffix(suffix) //
				.appendFileName(bundleFileName);
		return bundle;
	}

	/**
	 * Only major, minor and micro are kept, and the qualifier stays in the suffix. A component too
	 * large for an int makes Integer.valueOf throw NumberFormatException.
	 */
	private static Version parseVersion(String bundleFileName) {
		int major = Integer.valueOf(parseProperty(bundleFileName, 2));
		int minor = Integer.valueOf(parseProperty(bundleFileName, 3));
		int micro = Integer.valueOf(parseProperty(bundleFileName, 4));
		return new Version(major, minor, micro);
	}

	private static String parseName(String bundleFileName) {
		return parseProperty(bundleFileName, 1);
	}

	/**
	 * Turns ".qualifier.jar" into ".qualifier"; a directory suffix such as ".qualifier" comes back
	 * unchanged.
	 */
	private static String parseSuffix(String bundleFileName) {
		String parsedSuffix = parseProperty(bundleFileName, 5);
		if (parsedSuffix.endsWith(".jar")) {
			parsedSuffix = parsedSuffix.substring(0, parsedSuffix.indexOf(".jar"));
		}
		return parsedSuffix;
	}

	/**
	 * group() needs a successful match first. Names built by getBundle always contain
	 * name_major.minor.micro, so matches() succeeds for them.
	 */
	private static String parseProperty(String bundleFileName, int group) {
		Matcher matcher = bundleRegexPattern.matcher(bundleFileName);
		matcher.matches();
		return matcher.group(group);
	}
}
