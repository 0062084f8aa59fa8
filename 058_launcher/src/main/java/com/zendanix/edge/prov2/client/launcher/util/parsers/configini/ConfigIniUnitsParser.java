/*
 * Turns the osgi.bundles and osgi.framework properties of a config.ini into plugin entries.
 * parsePlugins adds the framework jar first at start level 0. It then splits the bundle list on
 * commas and reads name, shape, start level and autostart from each token through the private
 * helpers. Malformed tokens set the corrupted flag instead of stopping the parse.
 */
package com.zendanix.edge.prov2.client.launcher.util.parsers.configini;

import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.bean.ConfigIniPlugin;
import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.bean.Shape;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigIniUnitsParser {

    private static Logger logger = LogManager.getLogger(ConfigIniUnitsParser.class);
	
	public ConfigIniUnitsParseResult parsePlugins(Properties configIniProperties) {
		
		ConfigIniUnitsParseResult result = new ConfigIniUnitsParseResult(); 
		
		// A missing properties object, or a missing value for either key, yields an empty result
		// that is not marked corrupted.
		if (configIniProperties == null) {
			return result;
		}
		
		String osgiBundles = configIniProperties.getProperty("osgi.bundles");
		String osgiFramework = configIniProperties.getProperty("osgi.framework");
		
		if (osgiBundles == null || osgiFramework == null) {
			return result;
		}
		
		ConfigIniPlugin osgiFrameworkPlugin = new ConfigIniPlugin();
		// Cuts from org.eclipse.osgi_ up to .jar, so file:plugins/org.eclipse.osgi_3.1.jar gives
		// org.eclipse.osgi_3.1.
		osgiFrameworkPlugin.setNameVersion(osgiFramework.substring(osgiFramework.indexOf("org.eclipse.osgi_"), osgiFramework.indexOf(".jar")));
		osgiFrameworkPlugin.setShape(Shape.JAR);
		osgiFrameworkPlugin.setStartLevel(0);
		
		result.add(osgiFrameworkPlugin);
		
		String[] tokens = osgiBundles.split(",");
		for (String token : tokens) {
			if (!token.startsWith("reference:file:")) {
				result.setCorrupted(true);
			}
			String nameVersion = getNameVersion(token);
			// A bundle entry for the framework would repeat the one added above, so it is flagged
			// and skipped.
			if (nameVersion == null || nameVersion.startsWith("org.eclipse.osgi_")) {
				result.setCorrupted(true);
			} else {
				result.add(buildConfigIniPlugin(token, nameVersion));	
			}
		}	
		
		logger.info("Successfully parsed plugins from config.ini file");

		return result;
	}

	private ConfigIniPlugin buildConfigIniPlugin(String token, String nameVersion) {
		ConfigIniPlugin plugin = new ConfigIniPlugin();
		plugin.setNameVersion(nameVersion);
		// Only reached after getNameVersion found the prefix and an '@', so the substring calls in
		// these helpers always find their markers.
		plugin.setStartLevel(getStartLevel(token));
		plugin.setShape(getShape(token));
		plugin.setAutostart(getAutostart(token));
		return plugin;
	}

	private boolean getAutostart(String token) {
		String plugin = token.substring("reference:file:".length());
		if (plugin.endsWith(":start")) {
			return true;
		}
		return false;
	}

	private Shape getShape(String token) {
		String plugin = token.substring("reference:file:".length(), token.indexOf("@"));
		if (plugin.endsWith(".jar")) {
			return Shape.JAR;
		}
		return Shape.DIR;
	}

	private int getStartLevel(String token) {
		// For reference:file:a.jar@4:start the text after '@' is 4:start and the level is 4; for
		// reference:file:a.jar@4 it is 4.
		String levelString = token.substring(token.indexOf("@") + 1);
		int colonIndex = levelString.indexOf(":");
		if (colonIndex > 0) { //If not -1 and not 0 (could be 0 or :start, not just :start) 
			return Integer.valueOf(levelString.substring(0, colonIndex));
		}
		return Integer.valueOf(levelString);
	}

	private String getNameVersion(String token) {
		String plugin = null;
		if (!token.startsWith("reference:file:") || token.indexOf("@") < 0) {
			logger.warn("Unknown token structure: " + token);
			plugin = null;
		 } else {
			// reference:file:org.foo_1.0.jar@4 yields org.foo_1.0, and
			// reference:file:org.bar_2.0/@4 yields org.bar_2.0.
			plugin = token.substring("reference:file:".length(), token.indexOf("@"));
			if (plugin.endsWith(".jar")) {
				plugin = plugin.substring(0, plugin.lastIndexOf(".jar"));
			} else if (plugin.endsWith("/")) {
				plugin = plugin.substring(0, plugin.lastIndexOf("/"));
			} else {
				logger.warn("Unknown token structure: " + token);
				plugin = null;
			}
		}
		return plugin;
	}
	
}
