/*
 * Checks end to end that LoggerService masks a card number before it reaches a java.util.logging
 * FileHandler, configured from a properties file named by a system property. The written record
 * must also name the calling test class and method.
 */
package com.zendanix.edge.platform.core.logging.internal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.logging.targets.TargetFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoggerServiceTest {

	@BeforeAll
	static void registry() throws Exception {
		// TargetFactory looks for contributed targets in the extension registry.
		if (RegistryFactory.getRegistry() == null) {
			// Installs a default registry provider only when none is present, since another test
			// class in the same JVM may already have set one.
			Object token = new Object();
			RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, token, token));
		}
	}

	@Test
	void infoWritesCardNumberMaskedThroughJulFileHandler(@TempDir Path dir) throws Exception {
		Path config = dir.resolve("logging.properties");
		// The properties format reads backslashes as escapes, hence the replace. With count 5 and
		// no %g, FileHandler appends the generation, so unit 0 writes edge.0.log.0.
		Files.writeString(config, "handlers= java.util.logging.FileHandler\n.level= INFO\n"
				+ "java.util.logging.FileHandler.pattern = " + dir.toString().replace('\\', '/') + "/edge.%u.log\n"
				+ "java.util.logging.FileHandler.count = 5\n");
		System.setProperty(TargetFactory.LOG_CONFIG_PATH_PROPERTY_NAME, config.toString());
		try {
			LoggerService logger = new LoggerService();
			logger.info("Payment with card 4111111111111111 accepted");
			for (Handler handler : Logger.getLogger("").getHandlers()) {
				handler.flush();
			}

			String log = Files.readString(dir.resolve("edge.0.log.0"));
			assertTrue(log.contains(LoggerServiceTest.class.getName() + " infoWritesCardNumberMaskedThroughJulFileHandler"), log);
			assertTrue(log.contains("Payment with card XXXXXXXXXXXX1111 accepted"), log);
			assertFalse(log.contains("4111111111111111"), log);
		} finally {
			System.clearProperty(TargetFactory.LOG_CONFIG_PATH_PROPERTY_NAME);
			// Resetting closes the FileHandler and drops this configuration, so later tests start
			// without it.
			LogManager.getLogManager().reset();
		}
	}
}
