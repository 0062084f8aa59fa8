/*
 * Tests how Locator finds and reads the locator file of an environment in a shared directory. The
 * locator bundle's activator is started once in a test OSGi context with a no-op logger, so code
 * that fetches it through the activator works. One test reads the DEV and the default
 * environment's files and checks which entries survive; the other checks the result when the
 * directory has no file for the environment.
 */
package com.zendanix.edge.prov3.client.locator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService.EPOS_ENV_ENUM;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The locator file of an environment, found and read on this (non-Windows) system as on mac.
 */
class LocatorTest {

	@BeforeAll
	static void startBundle() throws Exception {
		// Platform.getOS() outside a running framework: the system property, as Equinox sets it here
		System.setProperty("osgi.os", "linux");
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// The context is made for the plugin id, the same one the activator declares.
		new Activator().start(osgi.context(Activator.PLUGIN_ID));
	}

	@Test
	void readsTheAgencyLocatorFileOfTheEnvironmentFromTheSharedDirectory(@TempDir Path shared) throws Exception {
		// Four lines: a valid entry, one with an empty key, one using a colon as separator, and a
		// second valid entry.
		Files.writeString(shared.resolve(".agencyworkspace-DEV.locator"), String.join("\n",
				"com.zendanix.edge.prov2.client.downloader.localArtifactRepositories=/opt/edge/repos",
				"=no key", "com.zendanix.edge.profiles.location:colon separated", "com.zendanix.edge.skip.license=true"));
		// A second environment's file in the same directory, to show each environment reads only
		// its own.
		Files.writeString(shared.resolve(".agencyworkspace-INT0.locator"), "com.zendanix.edge.skip.license=false");

		// The same directory is given for both directory arguments.
		Properties properties = new Locator(EPOS_ENV_ENUM.DEV).loadLocatorProperties(shared.toString(), shared.toString());

		assertEquals("/opt/edge/repos", properties.getProperty("com.zendanix.edge.prov2.client.downloader.localArtifactRepositories"));
		assertEquals("true", properties.getProperty("com.zendanix.edge.skip.license"));
		// Exactly two entries: the empty-key line and the colon line are dropped, although
		// Properties.load alone would keep both.
		assertEquals(2, properties.size(), properties.toString());
		// With no environment the suffix is "-INT0", so the INT0 file is read and skip.license
		// comes out false.
		assertEquals("-INT0", new Locator(null).getEnvWithPrefix());
		assertEquals("false", new Locator(null).loadLocatorProperties(shared.toString(), shared.toString())
				.getProperty("com.zendanix.edge.skip.license"));
	}

	@Test
	void findsNoFileWhereTheSharedDirectoryHasNone(@TempDir Path shared) {
		// Null, not an empty Properties, when no file for the environment exists.
		assertNull(new Locator(EPOS_ENV_ENUM.CERT).loadLocatorProperties(shared.toString(), shared.toString()));
	}
}
