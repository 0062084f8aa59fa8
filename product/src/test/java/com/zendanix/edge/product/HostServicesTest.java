package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Starts the program signed in (with a gateway token) under the test's X display, with the host
 * services check of tests/hostcheck (host, SDS, emulator, SSO, REST2SG, SWS), and checks its summary,
 * the requests the local server received and that the workbench closed.
 */
class HostServicesTest {

	@Test
	void hostEmulatorSsoRest2SgAndSwsServicesAnswerThroughTheFramework() throws Exception {
		// Checked inside the test, so without a display no server or program is started.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
		try (Program program = new Program().serve(true)) {
			// The token names the gateway port, so it needs serve(true) to have bound it.
			String token = AppStartTest.gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a");
			Path workspace = Files.createTempDirectory("edge-host");
			// the terminal address the first-run connection wizard would ask for
			Path settings = Files.createDirectories(workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"));
			// These stored connection settings replace the first-run wizard.
			Files.writeString(settings.resolve("com.zendanix.edge.platform.optional.gdscon.sabre.settings.prefs"),
					"__conn_type=__conn_type_sslvpn\n__ta_type=__fixed_ta\n__lniata=A1B2C3\n");
			// -Dslap_enabled, -Dhostcheck and --add-opens go to the JVM; --edge.atk stays a
			// program argument.
			String console = program.run(workspace, "-Dslap_enabled=false", "-Dhostcheck=true",
					"--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED", "--edge.atk=" + token);
			assertTrue(console.contains("11 passed, 0 failed"), console);
			assertTrue(console.contains("bootcheck: workbench closed: true"), console);
			assertFalse(console.contains("!ENTRY"), console);
			String received = program.requests();
			// The lines pair each accepted request with a refused one, whether the refusal comes
			// as a 401 or a 500.
			for (String line : new String[] { "request POST /ws/sso/generate -> 200 sso provider-1 K9TQ/7301",
					"request POST /ws/sso/generate -> 401 sso refused",
					"request POST /rest2sg/v1/items -> 200 rest2sg POST K9TQ/7301",
					"request GET /rest2sg/v1/items -> 401 INVALID_TOKEN",
					"request POST /usg -> 200 usg EchoLLSRQ K9TQ/7301 attachment",
					"request POST /usg -> 500 usg EchoLLSRQ Invalid or Expired binary security token" }) {
				assertTrue(received.contains(line), line + " missing in:\n" + received);
			}
		}
	}
}
