/*
 * Builds a new map on each call with three workstation descriptors: marketing version,
 * provisioning type and client type name. Each value is read from MetricsPlatformUtils through a
 * protected hook that a subclass can override.
 */
package com.zendanix.edge.platform.core.metrics.models;

import com.zendanix.edge.platform.core.metrics.utils.MetricsPlatformUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * This class gets Agent Workstation qualitative data
 *
 */
public class AgentWorkstationInfo {

	public static final String CLIENT_TYPE = "clientType";
	public static final String PROV_TYPE = "provType";
	public static final String MARKETING_VERSION = "marketingVersion";
	
	private static final String OLD_PROV = "old";
	private static final String NEW_PROV = "new";
	
	/**
	 * Collects the marketing version, the prov type and the client type
	 * 
	 * @return map with Marketing Version, ClientType and ProvType
	 */
	public Map<String, String> getAgentWorkstationInfo() {
		Map<String, String> agentWorkstationInfo = new HashMap<>();
		agentWorkstationInfo.put(MARKETING_VERSION, getMarketingVersion());
		agentWorkstationInfo.put(PROV_TYPE, getProvType());
		agentWorkstationInfo.put(CLIENT_TYPE, getClientType().getAppName());

		return agentWorkstationInfo;
	}

	protected String getMarketingVersion() {
		// A null version from the platform becomes an empty string, so this key never maps to
		// null.
		Optional<String> marketingVersion = Optional.ofNullable(MetricsPlatformUtils.getMarketingVersion());

		if (marketingVersion.isPresent()) {
			return marketingVersion.get();
		}

		return "";
	}

	protected ClientType getClientType() {
		return MetricsPlatformUtils.getClientType();
	}

	protected String getProvType() {
		// A single-exe launch reports "new". Any other launch reports "old", including one with no
		// launch-mode argument.
		return MetricsPlatformUtils.isSingleExe() ? NEW_PROV : OLD_PROV;
	}


}
