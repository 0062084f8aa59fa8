/*
 * Produces the value of the osgi.bundles property in two ways. getOsgiBundles builds it from the
 * profile units and config.ini plugins held in a ProfileIntegrity, taking each plugin's extension,
 * start level and autostart flag from config.ini or from defaults, and checking every plugin file
 * on disk. fixOsgiBundles instead copies a ready-made value from the newest profile.gz into the
 * given properties, but only when a <config file>.fix file exists and every bundle it lists is
 * present. Both get the plugins and profile directories from the injected configurator.
 */
package com.zendanix.edge.prov2.client.launcher.util;

import com.zendanix.edge.prov2.client.launcher.config.DefaultAppLauncherConfigurator;
import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.ConfigIniUnitsParseResult;
import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.bean.ConfigIniPlugin;
import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.bean.Shape;
import com.zendanix.edge.prov2.client.launcher.util.parsers.profile.bean.Unit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements generation rules of osgi.bundles.
 * <p>
 * 1. take all units from profile.gz except OSGI_FRAMEWORK_PLUGIN_NAME 2. set
 * nameVersion 3. find equivalent plugin from config.ini 4. determine extension
 * of plugin [jar, dir] 5. build osgi_bundles record formed from nameVersion +
 * extension, start level and autostart taken from config.ini or the defaults
 */
public class OsgiBundlesUtils {
	
	private static Logger logger = LogManager.getLogger(OsgiBundlesUtils.class);			
	
	public static final String OSGI_BUNDLES_PROPERTY_KEY = "osgi.bundles";
	public static final String OSGI_FRAMEWORK_PROPERTY_KEY = "osgi.framework";

	public static final String OSGI_FRAMEWORK_PLUGIN_NAME = "org.eclipse.osgi";
	
	public static final String PLUGIN_REF_PREFIX = "reference:file:";
	public static final String PLUGIN_NAME_VERSION_CONNECTOR = "_";
	public static final String START_LEVEL_SEPARATOR = "@";
	public static final String AUTOSTART_IDENTYFIER = ":start";
	public static final String PLUGINS_SEPARATOR = ",";

	public static final String PLUGIN_JAR_SHAPE = ".jar";
	public static final String PLUGIN_DIR_SHAPE = "/";

	/** Default start level */
	public static final int DEFAULT_START_LEVEL = 4;

	/** Plugins started automatically by default */
	public static final List<String> AUTOSTART_PLUGINS = Arrays.asList("org.eclipse.core.runtime","org.eclipse.equinox.ds");

	/** Plugins whose start level differs from DEFAULT_START_LEVEL */
	public static final Map<String, Integer> NON_DEFAULT_START_LEVEL_PLUGINS = new HashMap<String, Integer>() {
		{
			put("org.eclipse.equinox.ds", 2);
		}
	};

	private static final String OSGI_BUNDLES_FIX_VERSION_PROPERTY = "osgi.bundles.fix.version";
	
	/**
	 * Captures the text between value=' and the next single quote, since the lazy group stops at
	 * the first closing quote.
	 */
	private static final String OSGI_BUNDLES_FIX_VERSION_PROPERTY_MATCH_PATTERN = "value='(.*?)'";
	
	/**
	 * Applied to the absolute config file path, so /x/config.ini gives /x/config.ini.fix.
	 */
	public static final String FIX_FILE_SUFFIX_FORMAT = "%s.fix";
			
	private DefaultAppLauncherConfigurator appConfigurator;
	
	public OsgiBundlesUtils(DefaultAppLauncherConfigurator appConfigurator) {
		this.appConfigurator = appConfigurator;
	}	
		
	/**
	 * The fix file acts as a one-time trigger. It is deleted whenever it exists, whether or not
	 * the property was replaced, so a rejected fix is not retried on the next launch unless the
	 * deletion fails.
	 */
	public void fixOsgiBundles(Properties configIniProperties, File configIniFile) {
		
		String configIniFix = String.format(FIX_FILE_SUFFIX_FORMAT, configIniFile.getAbsolutePath());
		Path configIniFixPath = Paths.get(configIniFix).normalize();
		if(Files.exists(configIniFixPath)) {			
			// The version picks which osgi.bundles.fix.version.<version> entry to look for in the
			// newest profile.gz.
			String osgiBundlesFixVersion = appConfigurator.loadProperties(configIniFix).getProperty(OSGI_BUNDLES_FIX_VERSION_PROPERTY);
			String fixedOsgiBundlesFromGz = readOsgiBundlesFromGz(osgiBundlesFixVersion);
			List<String> osgiBundles = readOsgiBundles(fixedOsgiBundlesFromGz);
			// readOsgiBundles returns an empty list for null input or when any entry is malformed,
			// so in those cases the existing osgi.bundles value is kept.
			if (fixedOsgiBundlesFromGz != null && osgiBundles != null && !osgiBundles.isEmpty()) {
				
				// The plugins directory must exist and every listed bundle must exist under it
				// before the value is swapped in.
				boolean areAllPluginFilesPresent = isListOfNonExistingPathsEmpty(SecurePathValidator.normalizeToPath(appConfigurator.getPluginsDirectory()), osgiBundles);
				if (areAllPluginFilesPresent) {
					configIniProperties.setProperty(OSGI_BUNDLES_PROPERTY_KEY, fixedOsgiBundlesFromGz);
				}
			}
			try {
				Files.delete(configIniFixPath);
			} catch (IOException e) {
				logger.warn("Unable to delete config.ini.fix file", e);
			}
		}
	}

	protected String readOsgiBundlesFromGz(String suffix) {
		
		String osgiBundles = null;		
		
		// Suffix 3 gives the key osgi.bundles.fix.version.3, and a line only has to contain it
		// somewhere.
		String pattern = OSGI_BUNDLES_FIX_VERSION_PROPERTY + "." + suffix;
										
		String latestGz = findLatestGz();
		
		if(latestGz != null) {
			
			try ( BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(latestGz)))) ) {
				String line = null;
				// Every line is scanned and later matches overwrite earlier ones, so the last
				// matching line wins. The result is null when no gz is found, nothing matches or
				// reading fails.
				while((line = br.readLine()) != null) {
					if(line.contains(pattern)) {
						Matcher matcher = Pattern.compile(OSGI_BUNDLES_FIX_VERSION_PROPERTY_MATCH_PATTERN).matcher(line);
						if(matcher.find()) {
							osgiBundles = matcher.group(1);
						}
					}
				}
			} catch (IOException e) {
				logger.warn("Unable to read latest gz file " + StringUtils.normalizeSpace(latestGz), e);
			}						
		}
		
		return osgiBundles;
	}
	
	protected String findLatestGz() {
		
		String latestGz = null;
		
		List<String> gzFiles = null;
		
		Path launcherProfilePath = SecurePathValidator.normalizeToPath(appConfigurator.getLauncherProfileDir());
		
		try {
			
			// Keeps entries whose full path ends with profile.gz and sorts the path strings
			// lexicographically, taking the last one as the latest. A missing directory raises
			// IOException and yields null.
			gzFiles = Files.list(launcherProfilePath)
					.map(p -> p.toString())
					.filter(p -> p.endsWith("profile.gz"))
					.sorted()
					.collect(Collectors.toList());			
			
			// An empty listing goes through the same catch, so the method logs it and returns
			// null.
			if(gzFiles == null || gzFiles.isEmpty()) {
				throw new IOException("The list of gz files is null or empty: " + gzFiles);
			}
			
			latestGz = gzFiles.get(gzFiles.size()-1);
			
		} catch (IOException e) {			
			logger.warn("Unable to find latest gz", e);			
		}
				
		return latestGz;
	}
	
	protected List<String> readOsgiBundles(String osgiBundles) {
		
		List<String> osgiBundlesList = new ArrayList<String>();		
		List<String> incorrectOsgiBundlesDeclarationsList = new ArrayList<String>();
		
		if (osgiBundles != null) {
			// Each comma-separated entry is cut at its first @ and split on colons, and it must
			// have exactly three parts, of which the third is kept. For example,
			// reference:file:a_1.0.jar@4:start gives a_1.0.jar, while an entry with an extra
			// colon, such as one holding a drive letter, counts as incorrect.
			Arrays.asList(osgiBundles.split(PLUGINS_SEPARATOR)).
				stream().
				map(e -> e.split(START_LEVEL_SEPARATOR)[0])
				.forEach(e -> {
					String[] parts = e.split(":");
					if(parts.length != 3) {
						incorrectOsgiBundlesDeclarationsList.add(e);
					} else {
						osgiBundlesList.add(parts[2]);
					}
				});
		}
		
		// One bad entry empties the whole result, so fixOsgiBundles does not apply a partly valid
		// value.
		if(incorrectOsgiBundlesDeclarationsList.isEmpty() == false) {
			logger.warn(String.format("Text contains incorrect osgi bundles' declarations: [vc: %s]", StringUtils.normalizeSpace(String.valueOf(incorrectOsgiBundlesDeclarationsList))));
			osgiBundlesList.clear();
		}
		
		return osgiBundlesList;
	}
	
	protected boolean isListOfNonExistingPathsEmpty(Path pluginsDirectory, List<String> bundles) {
		
		// Stays false when the plugins directory is missing. Otherwise it is true only if no
		// bundle resolves to a missing path, which includes an empty bundle list.
		boolean isListOfNonExistingPathsEmpty = false;
		
		if(Files.exists(pluginsDirectory)) {			
			Set<Path> nonExistingPaths = bundles.stream()
					.map(p -> pluginsDirectory.resolve(p))
					.filter(p -> !Files.exists(p))
					.collect(Collectors.toSet());
			
			isListOfNonExistingPathsEmpty = nonExistingPaths.isEmpty();
			
			logger.info(String.format("The set of non existing ius consists of: [vc: %s]", StringUtils.normalizeSpace(String.valueOf(nonExistingPaths))));
		}		
		
		return isListOfNonExistingPathsEmpty;
	}

        /**
         * Builds the osgi.bundles property according the requirements.
         * @param integrityResult The result of profile and config check
         * @return String with osgi.bundles, or null if a plugin file is missing
         */
	public String getOsgiBundles(ProfileIntegrity integrityResult) {

            List<Unit> profileGzUnits = integrityResult.getProfileGzUnits();
            ConfigIniUnitsParseResult configIniPlugins = integrityResult.getConfigIniPlugins();

            StringBuilder osgiBundles = new StringBuilder();

            for (Unit unit : profileGzUnits) {
                // The framework bundle itself is left out of the list.
                if (unit.getId().equals(OSGI_FRAMEWORK_PLUGIN_NAME)) {
                    continue;
                }
                String nameVersion = unit.getId() + PLUGIN_NAME_VERSION_CONNECTOR + unit.getVersion();
                // The extension comes from the shape of the matching config.ini entry, or from
                // probing the plugins directory when there is no entry.
                String extension = getExtension(nameVersion, configIniPlugins);
                boolean exists = checkFileExists(nameVersion, extension);
                if (exists) {
                    osgiBundles.append(PLUGIN_REF_PREFIX);
                    osgiBundles.append(nameVersion);
                    osgiBundles.append(extension);
                    osgiBundles.append(START_LEVEL_SEPARATOR);
                    osgiBundles.append(getStartLevel(unit.getId(), unit.getVersion(), configIniPlugins));
                    osgiBundles.append(getAutostart(unit.getId(), unit.getVersion(), configIniPlugins));
                    osgiBundles.append(PLUGINS_SEPARATOR);
                } else {
                    // One missing plugin file aborts the whole build with null instead of giving a
                    // partial list.
                    return null;
                }
            }
            // Drops the trailing comma added after the last record.
            return osgiBundles.substring(0, osgiBundles.length() - 1);
	}

	protected boolean checkFileExists(String unit, String extension) {
            Path pluginPath = SecurePathValidator.normalizeToPath(appConfigurator.getPluginsDirectory(), unit + extension);
            return Files.exists(pluginPath);
	}

	private static String getAutostart(String unitName, String unitVersion, ConfigIniUnitsParseResult configIniPlugins) {
            Set<ConfigIniPlugin> plugins = configIniPlugins.getConfigIniPlugins();
            ConfigIniPlugin found = plugins.stream().filter(e -> e.getNameVersion().equals(unitName + PLUGIN_NAME_VERSION_CONNECTOR + unitVersion)).findFirst().orElse(null);
            String autostart = AUTOSTART_PLUGINS.contains(unitName) ? AUTOSTART_IDENTYFIER : "";
            // A config.ini entry can turn autostart on but not off. If the entry says false, a
            // plugin listed in AUTOSTART_PLUGINS, such as org.eclipse.core.runtime, still gets
            // :start.
            return found != null && found.isAutostart() ? AUTOSTART_IDENTYFIER : autostart;
	}

	private static int getStartLevel(String unitName, String unitVersion, ConfigIniUnitsParseResult configIniPlugins) {
            Set<ConfigIniPlugin> plugins = configIniPlugins.getConfigIniPlugins();
            ConfigIniPlugin found = plugins.stream().filter(e -> e.getNameVersion().equals(unitName + PLUGIN_NAME_VERSION_CONNECTOR + unitVersion)).findFirst().orElse(null);
            int startLevel = NON_DEFAULT_START_LEVEL_PLUGINS.containsKey(unitName) ? NON_DEFAULT_START_LEVEL_PLUGINS.get(unitName) : DEFAULT_START_LEVEL;
            // A matching config.ini entry's level always wins. Otherwise org.eclipse.equinox.ds
            // gets 2 and every other plugin gets DEFAULT_START_LEVEL, which is 4.
            return found != null ? found.getStartLevel() : startLevel;
	}

	private String getExtension(String unit, ConfigIniUnitsParseResult configIniPlugins) {
            Set<ConfigIniPlugin> plugins = configIniPlugins.getConfigIniPlugins();
            ConfigIniPlugin found = plugins.stream().filter(e -> e.getNameVersion().equals(unit)).findFirst().orElse(null);
            return found != null ? found.getShape().getExtension() : autoResolveExtension(unit);
	}

	private String autoResolveExtension(String unit) {
            // The jar form is checked first, so when both the jar and the directory exist the jar
            // is used; null is returned when neither exists.
            if (checkFileExists(unit, Shape.JAR.getExtension())) {
                return Shape.JAR.getExtension();
            } else if (checkFileExists(unit, Shape.DIR.getExtension())) {
                return Shape.DIR.getExtension();
            }
            return null;
	}

	public Collection<? extends String> getRawPlugins(Set<ConfigIniPlugin> configIniPlugins) {
		List<String> result = new LinkedList<>();
		// Flattens the entries to name_version strings in the set's iteration order.
		configIniPlugins.stream().forEach(item -> result.add(item.getNameVersion()));
		return result;
	}

	public Collection<? extends String> getRawProfileGzUnits(List<Unit> profileGzUnits) {
		List<String> result = new LinkedList<>();
		// Uses the same id_version form that getOsgiBundles matches against config.ini entries.
		profileGzUnits.stream().forEach(unit -> result.add(unit.getId() + PLUGIN_NAME_VERSION_CONNECTOR + unit.getVersion()));
		return result;
	}
}
