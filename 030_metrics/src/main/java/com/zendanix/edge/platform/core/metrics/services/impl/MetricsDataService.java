package com.zendanix.edge.platform.core.metrics.services.impl;

import com.zendanix.edge.platform.core.metrics.models.AgentWorkstationInfo;
import com.zendanix.edge.platform.core.metrics.models.SystemInfo;
import com.zendanix.edge.platform.core.metrics.services.IMetricsDataService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Metrics Data Service gets formatted metrics data
 *
 */
public class MetricsDataService implements IMetricsDataService {

	/**
	 * Gathers all metrics data, formatted for the App-Agent request header
	 * 
	 * @return map with the App-Agent header name and the joined metrics as its value
	 */
	@Override
	public Map<String, String> getMetricsHeaderValue() {
		Map<String, String> requestParameters = null;
		Map<String, String> headerSources = getHeaderSources();
		// In the header, osArch carries the JVM architecture and javaArch is dropped; getMetrics
		// still returns both keys unchanged.
		headerSources.put(SystemInfo.OS_ARCH, headerSources.get(SystemInfo.JAVA_ARCH));
		headerSources.remove(SystemInfo.JAVA_ARCH);

		// Joined as key:value pairs separated by ";", e.g. "osCpuCount:4;provType:old"; HashMap
		// order, so entry order is not fixed.
		String result = headerSources.entrySet()
												.stream()
												.map(entry -> entry.getKey() + ":" + entry.getValue())
												.collect(Collectors.joining(";"));

		Optional<String> optionalParameters = Optional.ofNullable(result);
		if (optionalParameters.isPresent()) {
			requestParameters = new HashMap<String, String>();
			requestParameters.put(IMetricsDataService.APP_AGENT_HEADER_NAME, optionalParameters.get());
			return requestParameters;
		}

		return Collections.emptyMap();
	}
	
	/**
	 * Gathers all metrics data
	 * 
	 * @return map with system info, prov type, marketing version and client type
	 */
	@Override
	public Map<String, String> getMetrics() {
		return getHeaderSources();
	}
	

	/**
	 * @return A map with system information and Agent workstation info
	 */
	private Map<String, String> getHeaderSources() {
		SystemInfo systemInfo = getSystemInfo();
		Map<String, String> systemInfoParams = systemInfo.getSystemInfo();

		AgentWorkstationInfo agentWorkstationInfo = getAgentWorkStationInfo();
		Map<String, String> agentWorkInfoParams = agentWorkstationInfo.getAgentWorkstationInfo();

		// Returns the system map itself with the agent entries added; on a shared key the agent
		// value would win.
		systemInfoParams.putAll(agentWorkInfoParams);
		return systemInfoParams;
	}

	protected AgentWorkstationInfo getAgentWorkStationInfo() {
		return new AgentWorkstationInfo();
	}

	protected SystemInfo getSystemInfo() {
		return new SystemInfo();
	}

}
