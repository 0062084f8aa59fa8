package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The launcher applications hand over to the p2 director after the sign-in: it installs or repairs the user's
 * profile with plans that the local stand-in's provisioning server computes from the program's own bundles. Each
 * test runs the program in a fresh installation folder (its install area, bundle pool, profiles and launcher ini),
 * laid out as an installed launcher leaves it: a launcher ini and an empty launcher profile.
 */
class ProvisioningTest {

	private static final String PROFILE = "Profiles/x86_64/org.eclipse.equinox.p2.engine/profileRegistry/K9TQ_7301.profile/";
	private static final String POOL = "Common/plugins/";
	/** The CLI launcher's result: 13 after an install too (the director ends it with CANCEL on purpose). */
	private static final int CLI_EXIT = 13;
	private static final int EXIT_RESTART = 23;

	@AutoClose
	private final Program program;

	@BeforeAll
	static void needsADisplay() {
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
		System.setProperty("localserver.program", Program.HOME.toAbsolutePath().toString());
	}

	ProvisioningTest() throws Exception {
		program = new Program().serve(true);
	}

	@Test
	void cliLauncherInstallsTheProfileASecondRunFindsNothingToDoAndTheLauncherRepairsARemovedBundle() throws Exception {
		Path base = installation();
		cli(base, "7301", "tulip42a");
		String requests = program.requests();
		Matcher plan = Pattern.compile("plan K9TQ/7301: installed 0, add (\\d+), remove 0, properties 3").matcher(requests);
		assertTrue(plan.find(), requests);
		int units = Integer.parseInt(plan.group(1));
		assertEquals(units, requests.lines().filter(line -> line.contains(" -> 200 artifact ")).count(), requests);
		assertTrue(requests.contains("plan DefaultProfile: installed 0, add " + units + ", remove 0, properties up to date"), requests);
		String configIni = Files.readString(base.resolve(PROFILE + "configuration/config.ini"));
		assertTrue(configIni.contains("reference\\:file\\:com.zendanix.edge.app_1.0.0.jar@4"), configIni);
		assertTrue(configIni.contains("osgi.framework=file\\:../../../../../Common/plugins/org.eclipse.osgi_"), configIni);
		assertTrue(Files.exists(base.resolve(POOL + "com.zendanix.edge.app_1.0.0.jar")));
		assertEquals("vmarg.1=-Xmx1024m\nvmarg.2=-Dosgi.requiredJavaVersion=17\nvmarg.3=-Dedge.workspace.pcc=K9TQ\n",
				Files.readString(base.resolve("agencyworkspace.ini")));
		assertTrue(Files.readString(base.resolve(PROFILE + "configuration/provisioning.properties"))
				.contains("filteringPropertyActual|branding=dynamo"));
		assertTrue(Program.log(base.resolve("workspace")).contains("Command line sign in status OK"));

		// the installed units and their checksum match what the server offers: nothing to download, the launcher
		// profile is up to date
		cli(base, "7301", "tulip42a");
		requests = program.requests().substring(requests.length());
		assertTrue(requests.contains("plan DefaultProfile: installed " + units + ", units up to date, properties up to date"),
				requests);
		assertFalse(requests.contains(" artifact "), requests);

		// the launcher application finds the installed profile, misses a bundle in the pool and installs it again
		Files.delete(base.resolve(POOL + "com.zendanix.edge.platform.core.pubsub_1.0.0.jar"));
		String before = program.requests();
		run(EXIT_RESTART, base, "-application", "com.zendanix.edge.app.launcherApplication",
				"--edge.atk=" + AppStartTest.gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a"));
		requests = program.requests().substring(before.length());
		assertTrue(requests.contains("request GET /provisioning/p2/plugins/com.zendanix.edge.platform.core.pubsub_1.0.0.jar -> 200"),
				requests);
		assertEquals(1, requests.lines().filter(line -> line.contains(" artifact ")).count(), requests);
		assertTrue(Files.exists(base.resolve(POOL + "com.zendanix.edge.platform.core.pubsub_1.0.0.jar")));
		assertTrue(Program.log(base.resolve("workspace")).contains("Missing bundles: [com.zendanix.edge.platform.core.pubsub_1.0.0]"));
	}

	/** The launcher application's sign-in dialog (driven by the boot-check bundle) on two starts of one configuration. */
	@Test
	void launcherApplicationSignsInThroughItsDialogOnEachStartOfTheSameConfiguration() throws Exception {
		Path base = installation();
		for (int start = 1; start <= 2; start++) {
			String console = run(EXIT_RESTART, base, "-Dbootcheck.dialogs=7301/tulip42a/K9TQ", "-application",
					"com.zendanix.edge.app.launcherApplication", "--com.zendanix.edge.skip.license=true");
			assertTrue(console.contains("bootcheck: dialog sign in as 7301"), console);
			assertTrue(console.contains("bootcheck: dialog closed, observers left on the shared profiles: 0"), console);
			assertFalse(console.contains("NullPointerException"), console);
		}
		assertEquals(1, program.requests().lines().filter(line -> line.contains("plan K9TQ/7301: installed 0, add ")).count(),
				program.requests());
	}

	@Test
	void theServersErrorMessageEndsTheInstallWithTheDirectorsError() throws Exception {
		Path base = installation();
		cli(base, "7305", "aspen64e");
		assertTrue(program.requests().contains(
				"plan error K9TQ/7305: Account K9TQ/7305 is configured for web access only"), program.requests());
		assertTrue(Program.log(base.resolve("workspace")).contains("CliProfileStrategy updateProfile - Unable to update profile."));
		assertFalse(Files.exists(base.resolve(PROFILE.replace("7301", "7305") + "configuration/config.ini")));
		assertFalse(Files.exists(base.resolve(POOL)));
	}

	/** A fresh installation folder: the launcher ini and the empty launcher profile an installer leaves. */
	private static Path installation() throws Exception {
		Path base = Files.createTempDirectory("edge-installation");
		Files.writeString(base.resolve("agencyworkspace.ini"), "vmarg.1=-Xmx512m\nvmarg.2=-Dosgi.requiredJavaVersion=17\n");
		Path launcherProfile = Files.createDirectories(
				base.resolve("Common/configuration/x86_64/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile"));
		Files.writeString(launcherProfile.resolve("1.profile"),
				"<?xml version='1.0' encoding='UTF-8'?>\n<?profile version='1.0.0'?>\n<profile id='DefaultProfile' timestamp='1'/>\n");
		return base;
	}

	private void cli(Path base, String agentId, String password) throws Exception {
		run(CLI_EXIT, base, "-application", "com.zendanix.edge.app.cliLauncherApplication", "--edge.install.strategy=cli.install",
				"--edge.agent.id=" + agentId, "--edge.pcc=K9TQ", "--edge.password=" + password);
	}

	/** Runs the program with its install area in base (the base directory of provisioning) and profiles there. */
	private String run(int exit, Path base, String... arguments) throws Exception {
		return program.run(exit, Files.createDirectories(base.resolve("workspace")), Stream.concat(Stream.of("-Dslap_enabled=false",
				"--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED", "-Dosgi.install.area=" + base.resolve("edge").toUri(),
				"-Dosgi.framework=" + Program.HOME.resolve("plugins/org.eclipse.osgi.jar").toAbsolutePath().toUri(),
				"--edge.profiles.location=" + base), Stream.of(arguments)).toArray(String[]::new));
	}
}
