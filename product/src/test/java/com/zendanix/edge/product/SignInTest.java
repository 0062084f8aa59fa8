package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.zendanix.edge.stubs.localserver.LocalServer;
import com.zendanix.edge.stubs.localserver.UserData;

/**
 * Runs the real sign-in inside the assembled program in target/edge (the boot-check bundle's sign-in
 * application) against the local stand-in server started here on the ports conf/configuration.xml names, and
 * checks the exit code, the checks' summary and the requests the server received.
 */
class SignInTest {

	@Test
	void signsInThroughTheGateway() throws Exception {
		String requests = run(21, null, 18443, 18444);
		assertTrue(requests.contains("request POST /gateway/v1/auth/token -> 200 token issued K9TQ/7301"), requests);
		assertTrue(requests.contains("request GET /gateway/v1/profile/userattributes -> 200 attributes K9TQ/7301"),
				requests);
		assertTrue(requests.contains("request POST /gateway/v1/auth/token -> 401 INVALID_OTP K9TQ/7302"), requests);
		assertTrue(requests.contains("request GET /ws/profile/extdata/K9TQ/7301 -> 200 profile data K9TQ/7301"),
				requests);
		assertFalse(requests.contains("/gateway-fallback/"), requests);
	}

	@Test
	void signsInThroughTheFallbackGatewayWhenTheGatewayRefuses() throws Exception {
		String requests = run(12, "fallback", 18444);
		assertTrue(requests.contains("request POST /gateway-fallback/v1/auth/token -> 200 token issued K9TQ/7301"),
				requests);
		assertTrue(requests.contains(
				"request GET /gateway-fallback/v1/profile/userattributes -> 200 attributes K9TQ/7301"), requests);
		assertTrue(requests.lines().filter(line -> line.matches("request \\S+ \\S+ -> 2.*"))
				.allMatch(line -> line.contains(" /gateway-fallback/")), requests);
	}

	/** Starts the stand-in on the ports, runs the sign-in application, returns the server's request lines. */
	private static String run(int checks, String argument, int... ports) throws Exception {
		ByteArrayOutputStream requests = new ByteArrayOutputStream();
		LocalServer server = LocalServer.start(UserData.loadDefault(),
				new PrintStream(requests, true, StandardCharsets.UTF_8), ports);
		try {
			Path workspace = Files.createTempDirectory("edge-signin");
			Path configuration = Files.createDirectories(workspace.resolve("configuration"));
			File home = new File("target/edge");
			String bootCheck = new File("../tests/bootcheck/target/com.zendanix.edge.bootcheck-1.0.0.jar").toURI()
					.getPath();
			Files.writeString(configuration.resolve("config.ini"),
					Files.readString(home.toPath().resolve("configuration/config.ini"))
							.replace("osgi.bundles=", "osgi.bundles=reference:file:" + bootCheck + ",\\\n  "));

			List<String> command = new ArrayList<>(List.of("java", "-Dosgi.noShutdown=false",
					"-Declipse.ignoreApp=false", "-Dslap_enabled=false", "-jar", "org.eclipse.equinox.launcher.jar",
					"-configuration", configuration.toString(), "-data", workspace.toString(), "-consoleLog",
					"-application", "com.zendanix.edge.bootcheck.signin", "--edge.env=DEV"));
			if (argument != null) {
				command.add(argument);
			}
			Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true).start();
			String console = new String(process.getInputStream().readAllBytes());
			assertTrue(process.waitFor(120, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue(), console + requests);
			assertTrue(console.contains(checks + " passed, 0 failed"), console);
		} finally {
			server.stop();
		}
		return requests.toString(StandardCharsets.UTF_8);
	}
}
