/*
 * Collects the plugins parsed from config.ini, along with a flag that marks the input as
 * malformed.
 */
package com.zendanix.edge.prov2.client.launcher.util.parsers.configini;

import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.bean.ConfigIniPlugin;

import java.util.HashSet;
import java.util.Set;

public class ConfigIniUnitsParseResult {
	
	/**
	 * ConfigIniPlugin overrides neither equals nor hashCode, so entries with equal fields are all
	 * kept.
	 */
	private Set<ConfigIniPlugin> configIniPlugins = new HashSet<ConfigIniPlugin>();
	
	private boolean corrupted;
	
	public void add(ConfigIniPlugin cfgIniPlugin) {
		configIniPlugins.add(cfgIniPlugin);
	}

	public Set<ConfigIniPlugin> getConfigIniPlugins() {
		return configIniPlugins;
	}

	public void setCorrupted(boolean corrupted) {
		this.corrupted = corrupted;
	}

	public boolean isCorrupted() {
		return corrupted;
	}
	
	
}
