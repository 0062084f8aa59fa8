/*
 * Keeps plugin id, plugin type and bundle id as entries of one Properties map, so the typed
 * accessors and bulk parameters share storage. Properties is a Hashtable, so passing null to any
 * setter throws NullPointerException.
 */
package com.zendanix.edge.cf.model;

import java.util.Properties;

public class ExeContext {
	private static String PLUGIN_ID = "PLUGIN_ID";
	private static String PLUGIN_TYPE = "PLUGIN_TYPE";
	private static final String BUNDLE_ID = "BUNDLE_ID";
	Properties contextParams = new Properties();
	public void setPluginId(String pluginId) {
		contextParams.put(PLUGIN_ID, pluginId);
	}
	public String getPluginId() {
		return contextParams.getProperty(PLUGIN_ID);
	}
	public void setPluginType(String pluginType) {
		contextParams.put(PLUGIN_TYPE, pluginType);
	}
	public String getPluginType() {
		return contextParams.getProperty(PLUGIN_TYPE);
	}
	/**
	 * Given Properties holding PLUGIN_ID, PLUGIN_TYPE or BUNDLE_ID overwrite those entries; a
	 * later typed setter overwrites them again.
	 */
	public void setContextParameters(Properties properties) {
		contextParams.putAll(properties);
	}
	public String getBundleId() {
		return contextParams.getProperty(BUNDLE_ID);
	}
	public void setBundleId(String bundleId) {
		contextParams.put(BUNDLE_ID,bundleId);
	}
}
