/*
 * Holds configuration properties in memory and answers lookups from them and from extensions.
 * Global properties sit in one Properties object, and local ones are kept per bundle symbolic
 * name. When local properties are read, they are layered over the file contributed for that
 * bundle. A second lookup path asks the properties provider extension for its Properties.
 */
package com.zendanix.edge.platform.core.config.internal.impl;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.config.IPropertiesProvider;
import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.PropertiesProviderProxy;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.PropertiesProxy;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigProperties {

	/**
	 * Static and set again by every constructor, so all instances log through the service obtained
	 * last.
	 */
	private static ILoggerService logger;
	private Properties globalProperties;
	private Map<String, Properties> localProperties;
	
	public ConfigProperties(){
		globalProperties = new Properties();
		localProperties = new HashMap<String, Properties>();
		logger = Activator.getDefault().getLoggerService();
	}
	
	public void putGlobalProperty(String key, String value){
		// Properties is a Hashtable, so a null key or value throws NullPointerException.
		globalProperties.put(key, value);
	}
	
	public void putLocalProperty(String key, String value, String bundleSymbolicName) {
		Properties bundleProperties = localProperties.get(bundleSymbolicName);
		// A bundle's Properties is created on its first put.
		if(bundleProperties == null){
			bundleProperties = new Properties();
			localProperties.put(bundleSymbolicName, bundleProperties);
		}
		bundleProperties.put(key, value);
	}
	
	public String getGlobalProperty(String key) {
		return globalProperties.getProperty(key);
	}
	
	public String getLocalProperty(String key, String bundleSymbolicName) {
		Properties bundleProperties = getLocalProperties(bundleSymbolicName);
		if(bundleProperties == null){
			return null;
		}
		return bundleProperties.getProperty(key);
	}
	
	public Properties getLocalProperties(String bundleSymbolicName) {
		// A new object is built on each call, so callers can change it without touching stored
		// values. The extension file goes in first and runtime entries after it, so
		// putLocalProperty wins: file a=1 and put a=2 give a=2.
		Properties merged = new Properties();
		try{
			PropertiesProxy ext = Activator.getDefault().getPropertiesExt(bundleSymbolicName);
			Properties bundleProperties = ext.getProperties();
			if(bundleProperties != null){
				merged.putAll(bundleProperties);
			}
		}
		catch (ExtensionProcessingException e) {
			// A bundle with no usable properties extension is not an error; only its runtime
			// entries are returned.
			logger.fine(e.getMessage());
		}

		Properties local = localProperties.get(bundleSymbolicName);
		if(local != null){
			merged.putAll(local);
		}
		
		return merged;
	}
	
	public String getGlobalPropertyFromExtPoint(String key){
		return getPropertyFromExtensionPoint(key);
	}
	
	public String getLocalPropertyFromExtPoint(String key, String bundleSymbolicName){
		// Local keys are qualified by bundle, e.g. bundle com.a and key port look up "com.a|port".
		return getPropertyFromExtensionPoint(bundleSymbolicName + "|" + key);
	}
	
	private String getPropertyFromExtensionPoint(String key) {
		Properties properties = getPropertiesFromExtensionPoint();
		if (properties != null) {
			String value = properties.getProperty(key);
			if (value != null) {
				logger.finest("Received '" + value + "' for key: " + key);
				return value;
			} else {
				logger.finest("Received null value for key: " + key);
			}
		}
		logger.fine("None properties provider found");
		return null;
	}
	
	public Properties getPropertiesFromExtensionPoint(){
		Properties properties = null;
		
		try {
			// The provider is instantiated on every call. A processing failure leaves the result
			// null, which the callers treat as no properties.
			PropertiesProviderProxy ext = Activator.getDefault().getPropertiesProviderExt();
			IPropertiesProvider provider = ext.getClassInstance();
			properties = provider.getProperties();
		} catch (ExtensionProcessingException e) {
			logger.fine("None properties provider found");
		}
		
		return properties;
	}
	
}
