/*
 * Wraps a real ConfigService in DnsMappingConfigService and checks that only the mappedUrl value
 * gets its host replaced, keeping scheme, port, path and query, while plainUrl passes through
 * unchanged.
 */
package com.zendanix.edge.platform.core.config.internal.impl;

import static com.zendanix.edge.platform.core.config.internal.impl.ConfigTestSupport.CONFIG_BUNDLE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.platform.core.config.IConfigService;

import org.junit.jupiter.api.Test;

class DnsMappingConfigServiceTest {

	@Test
	void rewritesHostOfConfiguredUrlsOnly() throws Exception {
		ConfigTestSupport.start("--edge.env=dev");
		IConfigService service = new DnsMappingConfigService(new ConfigService(ConfigTestSupport.testConfig()));

		assertEquals("https://127.0.0.1:8443/api?q=1", service.getLocalProperty("mappedUrl", CONFIG_BUNDLE));
		assertEquals("https://localhost/x", service.getLocalProperty("plainUrl", CONFIG_BUNDLE));
	}
}
