/*
 * Checks how TargetFactory sets up java.util.logging. A level system property rewrites the levels
 * of the bundled configuration, while a config file named by the path property replaces that
 * configuration entirely.
 */
package com.zendanix.edge.platform.core.logging.targets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.platform.core.logging.types.Level;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.LogManager;

import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TargetFactoryTest {

	@BeforeAll
	static void registry() throws Exception {
		if (RegistryFactory.getRegistry() == null) {
			Object token = new Object();
			RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, token, token));
		}
	}

	@AfterEach
	void clear() {
		// System properties and the global LogManager outlive each test, so both are reset after
		// every test to keep the order of tests irrelevant.
		System.clearProperty(TargetFactory.LOG_LEVEL_PROPERTY_NAME);
		System.clearProperty(TargetFactory.LOG_CONFIG_PATH_PROPERTY_NAME);
		LogManager.getLogManager().reset();
	}

	@Test
	void levelPropertyRewritesBundledLevelsIncludingFileHandler() {
		System.setProperty(TargetFactory.LOG_LEVEL_PROPERTY_NAME, "FINEST");

		ITarget target = TargetFactory.getTarget();

		LogManager manager = LogManager.getLogManager();
		assertEquals(Level.FINEST, target.getLevel());
		assertEquals("FINEST", manager.getProperty("java.util.logging.FileHandler.level"));
		assertEquals("FINEST", manager.getProperty("java.util.logging.ConsoleHandler.level"));
		// java.awt.level is expected at FINER, not FINEST, so the property does not set every
		// level to its own value.
		assertEquals("FINER", manager.getProperty("java.awt.level"));
	}

	@Test
	void configFileTakesPrecedenceOverLevelProperty(@TempDir Path dir) throws Exception {
		Path config = dir.resolve("custom.properties");
		Files.writeString(config, "handlers=\n.level= WARNING\n"
				+ "java.util.logging.FileHandler.pattern = " + dir.toString().replace('\\', '/') + "/edge.%u.log\n");
		System.setProperty(TargetFactory.LOG_LEVEL_PROPERTY_NAME, "FINEST");
		System.setProperty(TargetFactory.LOG_CONFIG_PATH_PROPERTY_NAME, config.toString());

		ITarget target = TargetFactory.getTarget();

		assertEquals(Level.WARNING, target.getLevel());
		// The custom file has no java.awt.level, so null proves the bundled configuration was not
		// loaded alongside it.
		assertEquals(null, LogManager.getLogManager().getProperty("java.awt.level"));
	}
}
