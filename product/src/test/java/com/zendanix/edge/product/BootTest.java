package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Starts the assembled program in target/edge as the README does and checks what its start produced.
 */
class BootTest {

	@Test
	void bootsWithTheBaseServicesRegistered() throws Exception {
		Path workspace = Files.createTempDirectory("edge-boot");
		File home = new File("target/edge");
		Process process = new ProcessBuilder("java", "-Dosgi.noShutdown=false", "-jar", "org.eclipse.equinox.launcher.jar",
				"-configuration", "configuration", "-data", workspace.toString(), "-consoleLog", "-clean", "--edge.env=DEV")
				.directory(home).redirectErrorStream(true).start();
		String console = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), console);
		assertFalse(console.contains("Could not resolve module"), console);
		assertFalse(console.contains("!ENTRY"), console);

		String log;
		try (Stream<Path> files = Files.walk(workspace)) {
			log = files.filter(p -> p.getFileName().toString().matches("edge\\..*\\.log(\\.\\d+)?")).map(BootTest::read)
					.collect(Collectors.joining());
		}
		for (String started : new String[] { "Common Logging Framework (1.0.0) plug-in started",
				"Config plug-in (1.0.0) started", "Branding Framework plug-in (1.0.0) started", "Pub/Sub Framework (1.0.0) plug-in started", "Environment DEV chosen" }) {
			assertTrue(log.contains(started), started + " missing in:\n" + log + console);
		}
	}

	private static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
