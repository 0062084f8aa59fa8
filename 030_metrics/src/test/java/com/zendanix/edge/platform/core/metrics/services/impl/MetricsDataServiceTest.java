/*
 * Starts the domain and metrics activators on one OsgiTestSupport context, then takes the metrics
 * data service that the start registered there and parses its App-Agent header. The header value
 * is a semicolon-separated list of name:value pairs, split at the first colon, so a value may
 * contain colons but not semicolons.
 */
package com.zendanix.edge.platform.core.metrics.services.impl;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.metrics.internal.Activator;
import com.zendanix.edge.platform.core.metrics.services.IMetricsDataService;

class MetricsDataServiceTest {

	@Test
	void appAgentHeaderCarriesTheMetricsWithTheJvmArchitectureAsOsArch() throws Exception {
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		new com.zendanix.edge.platform.core.domain.Activator().start(osgi.context);
		new Activator().start(osgi.context);
		IMetricsDataService service = (IMetricsDataService) osgi.services.get(IMetricsDataService.class.getName());

		Map<String, String> header = service.getMetricsHeaderValue();

		assertEquals(Set.of("App-Agent"), header.keySet());
		Map<String, String> pairs = Arrays.stream(header.get("App-Agent").split(";"))
				.collect(Collectors.toMap(pair -> pair.substring(0, pair.indexOf(':')), pair -> pair.substring(pair.indexOf(':') + 1)));
		assertEquals(new TreeSet<>(Set.of("osName", "javaVersion", "osArch", "osVersion", "physicalMemorySize", "osCpuCount",
				"processorInfo", "screenResolution", "marketingVersion", "provType", "clientType")), new TreeSet<>(pairs.keySet()));
		// osArch in the header carries the JVM's architecture from the metrics, not the operating
		// system's.
		assertEquals(service.getMetrics().get("javaArch"), pairs.get("osArch"));
		assertEquals("old", pairs.get("provType"));
	}
}
