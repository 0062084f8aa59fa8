/*
 * Exercises ConfigService against a test configuration: global, local and environment-suffixed
 * keys, the no-override flag, pair maps, environment selection from command-line arguments, and
 * XmlConfigParser's schema check. Before each test the environment is set back to dev and a fresh
 * service is made, so an active environment set in one test is gone in the next.
 */
package com.zendanix.edge.platform.core.config.internal.impl;

import static com.zendanix.edge.platform.core.config.internal.impl.ConfigTestSupport.CONFIG_BUNDLE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.config.IConfigService.UserProperty;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.internal.env.EnvObtainException;
import com.zendanix.edge.platform.core.config.internal.impl.parsers.XmlConfigParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigServiceTest {

	private ConfigService service;

	@BeforeEach
	void start() throws Exception {
		ConfigTestSupport.start("--edge.env=dev");
		service = new ConfigService(ConfigTestSupport.testConfig());
	}

	@Test
	void resolvesGlobalLocalEnvironmentAndVariableKeysFromXml() throws Exception {
		assertEquals("http://localhost:8080/svc", service.getGlobalProperty("serviceUrl"));
		assertEquals("localhost", service.getGlobalProperty("siteMinderDomain"));
		assertEquals("DEV", service.getLocalProperty("envName", CONFIG_BUNDLE));
		assertEquals("20", service.getLocalProperty("timeout", CONFIG_BUNDLE));
		assertEquals("plain", service.getLocalProperty("endpoint", "test.bundle"));
		assertThrows(ConfigKeyNotFoundException.class, () -> service.getGlobalProperty("missing"));
		assertThrows(ConfigKeyNotFoundException.class, () -> service.getLocalProperty("missing", "test.bundle"));
	}

	@Test
	void shippedConfigurationServesTheDevEnvironment() throws Exception {
		// With null the service reads the shipped configuration; under dev that gives localhost
		// and DNS mapping off.
		ConfigService shipped = new ConfigService(null);
		assertEquals("localhost", shipped.getGlobalProperty("siteMinderDomain"));
		assertFalse(shipped.isDNSMappingEnabled());
	}

	@Test
	void stripsOnlyTrailingNoOverrideFlag() throws Exception {
		// The no-override flag is removed from the value and makes isOverridable false; "note"
		// keeps its inner ";NAME=" text, because only a trailing flag is stripped.
		assertEquals("abc", service.getGlobalProperty("flagged"));
		assertEquals("a;NAME=b", service.getGlobalProperty("note"));
		UserProperty flagged = service.getUserProperty("flagged");
		assertEquals("abc", flagged.value);
		assertFalse(flagged.isOverridable);
		// An unknown key gives an empty, overridable user property instead of an exception.
		UserProperty missing = service.getUserProperty("missing");
		assertEquals("", missing.value);
		assertTrue(missing.isOverridable);
	}

	@Test
	void parsesPairsInOrderDroppingOddKey() throws Exception {
		Map<String, String> map = service.getGlobalPropertyAsMap("pairs");
		// Keys come back in written order, and the unpaired leftover is dropped, leaving only a
		// and b.
		assertEquals(List.of("a", "b"), List.copyOf(map.keySet()));
		assertEquals("2", map.get("b"));
	}

	@Test
	void activeEnvironmentSelectsSuffixedKeyAndCert2FallsBackToCert() throws Exception {
		// Under "cert" the suffixed endpoint wins; under "cert2" a key that has only a cert
		// variant falls back to it, while endpoint resolves to its plain value.
		service.setActiveEposEnvironment("cert");
		assertEquals("cert", service.getLocalProperty("endpoint", "test.bundle"));
		service.setActiveEposEnvironment("cert2");
		assertEquals("fromCert", service.getLocalProperty("only", "test.bundle"));
		assertEquals("plain", service.getLocalProperty("endpoint", "test.bundle"));
	}

	@Test
	void environmentComesFromLastEdgeEnvArgumentAndMustHaveADomain() throws Exception {
		// With two --edge.env arguments the last one counts, giving DEV.
		ConfigTestSupport.start("--edge.env=prod", "--edge.env=dev");
		assertEquals("DEV", Activator.getEnvironmentExt().getEnvName());
		assertFalse(Activator.getEnvironmentExt().getF11Allowed());

		// No argument leaves no environment to obtain, and prod fails in the ConfigService
		// constructor because it has no domain there.
		ConfigTestSupport.start();
		assertThrows(EnvObtainException.class, Activator::getEnvironmentExt);

		ConfigTestSupport.start("--edge.env=prod");
		assertThrows(EnvObtainException.class, () -> new ConfigService(ConfigTestSupport.testConfig()));
	}

	@Test
	void configurationIsCorrectOnlyWhenItAlsoMatchesTheSchema() {
		assertTrue(parsed("<configuration><global><parameter key=\"k\" value=\"v\"/></global></configuration>")
				.isCorrectConfig());
		assertFalse(parsed("<configuration><unknown/></configuration>").isCorrectConfig());
	}

	private static XmlConfigParser parsed(String xml) {
		// The same bytes feed two streams, because the parser takes one at construction and parse
		// reads another, and a stream can be read only once.
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		XmlConfigParser parser = new XmlConfigParser(new ByteArrayInputStream(bytes));
		parser.parse(new ByteArrayInputStream(bytes));
		return parser;
	}
}
