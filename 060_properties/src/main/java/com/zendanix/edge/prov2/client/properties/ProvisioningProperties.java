/*
 * Wraps a PropertiesFileStorage for one provisioning.properties file. It exposes the loaded
 * Properties, lookups that fall back to system properties, and a merge-then-save. The no-argument
 * constructor targets the file in the platform configuration location, and the other constructor
 * takes an explicit path.
 */
package com.zendanix.edge.prov2.client.properties;

import com.zendanix.edge.platform.core.config.IPropertiesProvider;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.prefs.PropertiesFileStorage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

public class ProvisioningProperties implements IPropertiesProvider {
	/**
	 * Assigned at class load, so the Activator must already be started when this class is first
	 * used.
	 */
	protected static ILoggerService logger = Activator.getDefault().getLoggerService();

	public static final String DATA_FILE = "provisioning.properties";

	private Properties properties;

	private PropertiesFileStorage propertiesFileStorage;

	public ProvisioningProperties() {
		String locationString = getDataFile();
		// The flag is true only when the configuration location path contains
		// DefaultProfile.profile.
		propertiesFileStorage = new PropertiesFileStorage(getDataFile(),
				locationString.contains("DefaultProfile.profile"));
		properties = propertiesFileStorage.getProperties();
	}

	public ProvisioningProperties(String locationString) {
		propertiesFileStorage = new PropertiesFileStorage(locationString);
		properties = propertiesFileStorage.getProperties();

	}

	public String getProperty(String key) {
		// The file's value wins. For example, a key missing from the file but set with -Dkey=x
		// returns x.
		String property = properties.getProperty(key);
		if (property == null) {
			property = System.getProperty(key);
		}
		return property;
	}

	public void store(Map<String, String> propertiesMap) {
		// Map entries overwrite keys with the same name and leave other keys untouched. Because
		// Properties is a Hashtable, a null key or value throws.
		for (Map.Entry<String, String> entry : propertiesMap.entrySet()) {
			properties.put(entry.getKey(), entry.getValue());
		}
		propertiesFileStorage.storeAndKeepCache();
	}

	public static String getDataFile() {
		String path = null;

		try {
			// The file name is appended directly to the location URL text, and getFile returns the
			// path part without decoding escapes.
			path = new URL(Platform.getConfigurationLocation().getURL().toExternalForm() + DATA_FILE).getFile();
			return path;
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public Properties getProperties() {
		return properties;
	}

}
