package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zendanix.edge.stubs.localserver.LocalServer;
import com.zendanix.edge.stubs.localserver.UserData;

/**
 * Starts the assembled program in target/edge with its own applications under the test's X display, against the
 * local stand-in server started here on the ports conf/configuration.xml names, and checks the exit code, the
 * program's log and the requests the server received.
 */
class AppStartTest {

	/** The boot-check bundle's lines on the console (its CloseCheckStartup). */
	private static final String WINDOW_OPEN = "bootcheck: workbench window open: Edge DEV";

	private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
	private LocalServer server;

	@BeforeAll
	static void needsADisplay() {
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
	}

	@BeforeEach
	void startServer() throws Exception {
		server = LocalServer.start(UserData.loadDefault(), new PrintStream(requests, true, StandardCharsets.UTF_8),
				18443, 18444);
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	@Test
	void signsInWithAGatewayTokenOpensTheWorkbenchAndEndsWhenAskedToClose() throws Exception {
		String token = gatewayToken("7301", "K9TQ", "tulip42a");
		Path workspace = Files.createTempDirectory("edge-app");
		// what the first-run connection wizard (045) stores in its instance-scope preferences: with these the
		// wizard is not needed
		Path settings = Files.createDirectories(workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"));
		Files.writeString(settings.resolve("com.zendanix.edge.platform.optional.gdscon.sabre.settings.prefs"),
				"__conn_type=__conn_type_sslvpn\n__ta_type=__fixed_ta\n__lniata=A1B2C3\n");

		String console = run(workspace, "-Dbootcheck.close=true", "--edge.atk=" + token);
		assertTrue(console.contains(WINDOW_OPEN), console);
		assertTrue(console.contains("bootcheck: close dialog seen: "), console);
		assertTrue(console.contains("bootcheck: workbench closed: true"), console);
		String log = log(workspace);
		for (String line : new String[] { "signInWithCookie - Validating cookie value",
				"Emulator does not need wizard configurator", "preShutdown result: true" }) {
			assertTrue(log.contains(line), line + " missing in:\n" + log);
		}
		String received = requests.toString(StandardCharsets.UTF_8);
		assertTrue(received.contains("request GET /gateway/v1/profile/userattributes -> 200 attributes K9TQ/7301"),
				received);
		assertEquals(1, received.lines().filter(line -> line.contains(" /gateway/v1/auth/token ")).count(), received);
	}

	@Test
	void cliLauncherSignsInFromItsArgumentsAndEndsWithoutTheDirectorOrOnAWrongPassword() throws Exception {
		Path workspace = Files.createTempDirectory("edge-cli");
		run(workspace, "-application", "com.zendanix.edge.app.cliLauncherApplication", "--edge.agent.id=7301",
				"--edge.pcc=K9TQ", "--edge.password=tulip42a");
		String log = log(workspace);
		// no provisioning director registered: the launcher signs in once more and ends with EXIT_OK
		for (String line : new String[] { "Command line sign in status OK", "Platform Initialization start time",
				"Command line sign in status ALREADY_SIGNED_IN" }) {
			assertTrue(log.contains(line), line + " missing in:\n" + log);
		}

		Path wrong = Files.createTempDirectory("edge-cli");
		String console = run(wrong, "-application", "com.zendanix.edge.app.cliLauncherApplication",
				"--edge.agent.id=7301", "--edge.pcc=K9TQ", "--edge.password=tulip42b");
		log = log(wrong);
		assertTrue(log.contains("Command line sign in status WRONG_PASSWORD"), log);
		assertFalse(log.contains("Platform Initialization start time"), log);
		assertFalse(console.contains(WINDOW_OPEN), console);
		assertTrue(requests.toString(StandardCharsets.UTF_8)
				.contains("request POST /gateway/v1/auth/token -> 401 INVALID_CREDENTIALS K9TQ/7301"));
	}

	/** A token from the gateway's token call, as the sign-in's password step asks for it. */
	private static String gatewayToken(String agentId, String pcc, String password) throws Exception {
		Base64.Encoder base64 = Base64.getEncoder();
		String client = base64.encodeToString(("V1:" + agentId + ":" + pcc + ":AA").getBytes(StandardCharsets.UTF_8));
		String secret = base64.encodeToString(password.getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18443/gateway/v1/auth/token"))
				.header("Authorization",
						"Basic " + base64.encodeToString((client + ":" + secret).getBytes(StandardCharsets.UTF_8)))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials")).build();
		String body = HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).build()
				.send(request, HttpResponse.BodyHandlers.ofString()).body();
		Matcher token = Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(body);
		assertTrue(token.find(), body);
		return token.group(1);
	}

	/** Starts the program as product/edge.sh does, with the boot-check bundle added; checks it ends with 0. */
	private static String run(Path workspace, String... arguments) throws Exception {
		Path configuration = Files.createDirectories(workspace.resolve("configuration"));
		File home = new File("target/edge");
		String bootCheck = new File("../tests/bootcheck/target/com.zendanix.edge.bootcheck-1.0.0.jar").toURI().getPath();
		Files.writeString(configuration.resolve("config.ini"),
				Files.readString(home.toPath().resolve("configuration/config.ini"))
						.replace("osgi.bundles=", "osgi.bundles=reference:file:" + bootCheck + ",\\\n  "));

		List<String> command = new ArrayList<>(List.of("java", "--add-opens",
				"java.base/sun.net.www.protocol.http=ALL-UNNAMED", "-Dosgi.noShutdown=false", "-Dslap_enabled=false"));
		List<String> programArguments = new ArrayList<>(List.of("-jar", "org.eclipse.equinox.launcher.jar",
				"-configuration", configuration.toString(), "-data", workspace.toString(), "-consoleLog",
				"--edge.env=DEV"));
		for (String argument : arguments) {
			(argument.startsWith("-D") ? command : programArguments).add(argument);
		}
		command.addAll(programArguments);
		File output = workspace.resolve("console.txt").toFile();
		Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(output)
				.start();
		if (!process.waitFor(180, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("the program did not end:\n" + Files.readString(output.toPath()));
		}
		String console = Files.readString(output.toPath());
		assertEquals(0, process.exitValue(), console);
		assertFalse(console.contains("!ENTRY"), console);
		return console;
	}

	private static String log(Path workspace) throws Exception {
		try (Stream<Path> files = Files.list(workspace)) {
			List<Path> logs = files.filter(p -> p.getFileName().toString().matches("edge\\..*\\.log(\\.\\d+)?"))
					.sorted().toList();
			StringBuilder text = new StringBuilder();
			for (Path file : logs) {
				text.append(Files.readString(file));
			}
			return text.toString();
		}
	}
}
