package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Starts the assembled program signed in with a gateway token against the local stand-in server, with the
 * boot-check bundle's checks of the notification, status, privacy-policy notice, p2 touchpoint and USG jobs
 * (OptionalPartsCheckStartup), and checks their summary, the program's log, the notice's stored opt-outs and the
 * requests the server got.
 */
class OptionalPartsTest {

	@Test
	void notificationsPrivacyNoticeTouchpointAndUsgWorkInTheSignedInProgram() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
		try (Program program = new Program().serve(true)) {
			String token = AppStartTest.gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a");
			Path workspace = Files.createTempDirectory("edge-optional");
			Path settings = Files.createDirectories(
					workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"));
			// These stored connection settings let the program start with no wizard.
			Files.writeString(settings.resolve("com.zendanix.edge.platform.optional.gdscon.sabre.settings.prefs"),
					"__conn_type=__conn_type_sslvpn\n__ta_type=__fixed_ta\n__lniata=A1B2C3\n");

			String console = program.run(workspace, "-Dslap_enabled=false", "-Dbootcheck.optional=true",
					"--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED", "--edge.atk=" + token);
			assertTrue(console.contains("20 passed, 0 failed"), console);
			assertFalse(console.contains("!ENTRY"), console);
			// the opt-out cleared on the General page, as the next start reads it
			String pp = Files.readString(settings.resolve("com.zendanix.edge.platform.optional.notifications.pp.prefs"));
			// Multiline mode anchors the pattern to one line, so the key must be present with
			// nothing after "="; a missing key fails as well.
			assertTrue(Pattern.compile("(?m)^__disabled_for=$").matcher(pp).find(), pp);

			String requests = program.requests();
			// The body and attachment forms both succeed, and the refused request comes back as
			// 500.
			assertTrue(requests.contains("request POST /usg -> 200 usg PingRQ K9TQ/7301 body"), requests);
			assertTrue(requests.contains("request POST /usg -> 200 usg PingRQ K9TQ/7301 attachment"), requests);
			assertTrue(requests.contains("request POST /usg -> 500 usg PingRQ Invalid or Expired"), requests);

			// the notice's link opened the privacy-policy page through the program's command: a page the
			// stand-in serves
			Matcher opened = Pattern.compile("openInExternalBrowser (http://127\\.0\\.0\\.1:\\d+(/\\S*))")
					.matcher(Program.log(workspace));
			assertTrue(opened.find(), Program.log(workspace));
			// NO_PROXY keeps any proxy in the environment out of the local request.
			HttpResponse<String> page = HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).build().send(
					HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + program.gatewayPort + opened.group(2))).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, page.statusCode());
			assertTrue(page.body().contains("<h1>Privacy Policy</h1>"), page.body());
		}
	}
}
