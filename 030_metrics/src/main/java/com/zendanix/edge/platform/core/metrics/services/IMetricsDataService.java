package com.zendanix.edge.platform.core.metrics.services;

import java.util.Map;

/**
 * Interface for a service for collecting and retrieving metrics data.
 *
 */
public interface IMetricsDataService {

	/**
	 * Single key of the map returned by getMetricsHeaderValue.
	 */
	public static final String APP_AGENT_HEADER_NAME = "App-Agent";

	/**
	 * Gathers all profile information and joins it into a single value intended for
	 * the "App-Agent" header.
	 *
	 * @return a map with the "App-Agent" header name and its value
	 */
	public Map<String, String> getMetricsHeaderValue();
	
	/**
	 * Gathers all profile information.
	 *
	 * @return a map with the metric parameters
	 */
	public Map<String, String> getMetrics();


}
