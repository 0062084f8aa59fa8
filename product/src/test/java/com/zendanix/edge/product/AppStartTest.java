package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the assembled program in target/edge with its own applications under the test's X display, against the
 * local stand-in server started here on free ports (named to it in its conf/configuration.xml), and checks the
 * exit code, the program's log and the requests the server received.
 */
class AppStartTest {

	/** The boot-check bundle's lines on the console (its CloseCheckStartup). */
	private static final String WINDOW_OPEN = "bootcheck: workbench window open: Edge DEV";

	/**
	 * Closed by JUnit after each test; final and set in the constructor, so each test has exactly
	 * one.
	 */
	@AutoClose
	private final Program program;

	@BeforeAll
	static void needsADisplay() {
		// An assumption rather than an assertion: with DISPLAY unset the tests are reported
		// skipped, not failed.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
	}

	AppStartTest() throws Exception {
		program = new Program().serve(true);
	}

	@Test
	void signsInWithAGatewayTokenOpensTheWorkbenchAndEndsWhenAskedToClose() throws Exception {
		String token = gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a");
		Path workspace = connectedWorkspace();

		// close=true makes the boot-check bundle close the workbench, so the run ends on its own.
		String console = run(workspace, "-Dbootcheck.close=true", "--edge.atk=" + token);
		assertTrue(console.contains(WINDOW_OPEN), console);
		assertTrue(console.contains("bootcheck: close dialog seen: "), console);
		assertTrue(console.contains("bootcheck: workbench closed: true"), console);
		String log = Program.log(workspace);
		for (String line : new String[] { "signInWithCookie - Validating cookie value",
				"Emulator does not need wizard configurator", "preShutdown result: true" }) {
			assertTrue(log.contains(line), line + " missing in:\n" + log);
		}
		String received = program.requests();
		assertTrue(received.contains("request GET /gateway/v1/profile/userattributes -> 200 attributes K9TQ/7301"),
				received);
		// Exactly one token call, the test's own; the program, given --edge.atk, makes none.
		assertEquals(1, received.lines().filter(line -> line.contains(" /gateway/v1/auth/token ")).count(), received);
	}

	/**
	 * The window's launcher bar, side bar, Tools and Favorites menus and Toolbar page, with the apps the boot-check
	 * bundle contributes as a red app does (its LauncherCheckStartup prints a line a check); the side bar's buttons
	 * also reach the web front end's stand-in.
	 */
	@Test
	void launcherBarSideBarAndToolsMenuHoldAndLaunchTheAppsAndTheFavoritesAndToolbarPagesApply() throws Exception {
		Path workspace = connectedWorkspace();
		String console = run(workspace, "-Dbootcheck.launcher=true",
				"--edge.atk=" + gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a"));
		// Six checks, six PASS lines, and not one FAIL line.
		assertEquals(6, console.lines().filter(line -> line.startsWith("bootcheck: PASS ")).count(), console);
		assertFalse(console.contains("bootcheck: FAIL"), console);
		assertTrue(console.contains("bootcheck: workbench closed: true"), console);
		String log = Program.log(workspace);
		// The side bar's app button must have gone through the UI bridge.
		assertTrue(log.contains("[UI bridge] addDesktopAppButton"), log);
	}

	/** A new workspace: the first-run connection wizard, driven by the boot-check bundle's DialogCheck. */
	@Test
	void connectionWizardOfANewWorkspaceRefusesAnEmptyLniataThenStoresTheTypedOne() throws Exception {
		// An empty workspace with no stored preferences, so the connection wizard opens.
		Path workspace = Files.createTempDirectory("edge-app");
		// The dialogs value is read by DialogCheck to fill the wizard.
		String console = run(workspace, "-Dbootcheck.dialogs=7301/tulip42a/K9TQ", "-Dbootcheck.close=true",
				"--edge.atk=" + gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a"));
		// In this order of events: the wizard opens with an empty LNIATA, refuses it, and only
		// then does the window open and close.
		for (String line : new String[] { "bootcheck: dialog connection wizard: Fixed TA true, SSL-VPN true, LNIATA ''",
				"bootcheck: dialog connection wizard refused: The LNIATA must be exactly six characters", WINDOW_OPEN,
				"bootcheck: workbench closed: true" }) {
			assertTrue(console.contains(line), line + " missing in:\n" + console);
		}
		// The LNIATA the wizard finally stored must be in the instance preference file.
		assertTrue(Files.readString(workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings/"
				+ "com.zendanix.edge.platform.optional.gdscon.sabre.settings.prefs")).contains("__lniata=C0FFEE"));
	}

	@Test
	void cliLauncherEndsOnAWrongPassword() throws Exception {
		// with the right one it goes on to the provisioning director (ProvisioningTest)
		Path wrong = Files.createTempDirectory("edge-cli");
		// The CLI launcher application instead of the workbench, with password tulip42b where the
		// other tests sign in with tulip42a.
		String console = run(wrong, "-application", "com.zendanix.edge.app.cliLauncherApplication",
				"--edge.agent.id=7301", "--edge.pcc=K9TQ", "--edge.password=tulip42b");
		String log = Program.log(wrong);
		assertTrue(log.contains("Command line sign in status WRONG_PASSWORD"), log);
		// After the failed sign-in the platform never starts initialising and no window opens.
		assertFalse(log.contains("Platform Initialization start time"), log);
		assertFalse(console.contains(WINDOW_OPEN), console);
		assertTrue(program.requests()
				.contains("request POST /gateway/v1/auth/token -> 401 INVALID_CREDENTIALS K9TQ/7301"));
	}

	/**
	 * A new workspace with what the first-run connection wizard (045) stores in its instance-scope preferences: with
	 * these the wizard is not needed.
	 */
	static Path connectedWorkspace() throws Exception {
		Path workspace = Files.createTempDirectory("edge-app");
		// createDirectories returns the path, so it is used directly.
		Path settings = Files.createDirectories(workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"));
		Files.writeString(settings.resolve("com.zendanix.edge.platform.optional.gdscon.sabre.settings.prefs"),
				"__conn_type=__conn_type_sslvpn\n__ta_type=__fixed_ta\n__lniata=A1B2C3\n");
		return workspace;
	}

	/** A token from the gateway's token call, as the sign-in's password step asks for it. */
	static String gatewayToken(int port, String agentId, String pcc, String password) throws Exception {
		Base64.Encoder base64 = Base64.getEncoder();
		// The client id is Base64 of "V1:agentId:pcc:AA", e.g. "V1:7301:K9TQ:AA"; with the Base64
		// password it forms "client:secret", Base64-encoded again for the Basic header.
		String client = base64.encodeToString(("V1:" + agentId + ":" + pcc + ":AA").getBytes(StandardCharsets.UTF_8));
		String secret = base64.encodeToString(password.getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/gateway/v1/auth/token"))
				.header("Authorization",
						"Basic " + base64.encodeToString((client + ":" + secret).getBytes(StandardCharsets.UTF_8)))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials")).build();
		// NO_PROXY keeps a proxy set in the environment out of the local call.
		String body = HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).build()
				.send(request, HttpResponse.BodyHandlers.ofString()).body();
		// A regex, not a JSON parser: it needs "access_token":"..." with no spaces around the
		// colon and no escaped quote in the value.
		Matcher token = Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(body);
		// Fails with the whole body as message when no token is found.
		assertTrue(token.find(), body);
		return token.group(1);
	}

	/** Runs the program as product/edge.sh does (checking it ends with 0) and checks no error entry on its console. */
	private String run(Path workspace, String... arguments) throws Exception {
		// The two fixed options come first, then the test's own arguments.
		String console = program.run(workspace, Stream.concat(Stream.of("-Dslap_enabled=false",
				"--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED"), Stream.of(arguments))
				.toArray(String[]::new));
		// Any "!ENTRY" line on the console fails the run.
		assertFalse(console.contains("!ENTRY"), console);
		return console;
	}
}
