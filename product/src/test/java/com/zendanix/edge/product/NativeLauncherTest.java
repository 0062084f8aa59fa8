package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The native launcher (058) on the installed layout that the README's product/installed-layout.sh makes from the
 * assembled program with the test bundles and this test's config bundle: {@code <base>/Common/plugins}, the launcher
 * profile as p2 writes it in {@code <base>/Common/configuration}, and a locator file in {@code %ProgramData%} naming
 * {@code <base>} as the profiles folder. The real director installs the signed-in user's profile from the local
 * stand-in server, which serves the same program.
 */
class NativeLauncherTest {

	private static final String LAUNCHER = "com.zendanix.edge.prov2.client.launcher.jar";
	private static final String REGISTRY = "org.eclipse.equinox.p2.engine/profileRegistry/";

	@AutoClose
	private final Program program;

	@BeforeAll
	static void needsADisplay() {
		// This runs before the constructor, so no server starts when the test is skipped.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
	}

	NativeLauncherTest() throws Exception {
		program = new Program().serve(true);
	}

	@Test
	void startsTheLauncherProfileInstallsTheUsersProfileThenStartsIt() throws Exception {
		String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
		// the program with the test bundles and this test's config bundle, all in its plugins/
		Path home = Files.createTempDirectory("edge-program");
		Path homePlugins = Files.createDirectories(home.resolve("plugins"));
		try (Stream<Path> jars = Files.list(Path.of("target/edge/plugins"))) {
			for (Path jar : jars.toList()) {
				// Each link points at an absolute path, so it resolves wherever home lies.
				Files.createSymbolicLink(homePlugins.resolve(jar.getFileName()), jar.toAbsolutePath());
			}
		}
		// This matches each reference:file: entry that has an absolute path, with group 1 as the
		// folder and group 2 as the file name, up to a comma or "@". It picks up the signed test
		// bundles and the replaced config bundle from configIni; the program's own relative
		// entries do not match.
		Matcher added = Pattern.compile("reference:file:(/[^,@]+/)([^/,@]+)").matcher(program.configIni());
		StringBuilder configIni = new StringBuilder();
		while (added.find()) {
			// REPLACE_EXISTING lets the rewritten config bundle overwrite the link of the same
			// name made above.
			Files.copy(Path.of(added.group(1), added.group(2)), homePlugins.resolve(added.group(2)),
					StandardCopyOption.REPLACE_EXISTING);
			// Each entry becomes a bare file name, relative like the program's own, and any
			// "@4:start" after the match is kept.
			added.appendReplacement(configIni, "reference:file:" + added.group(2));
		}
		Files.writeString(Files.createDirectories(home.resolve("configuration")).resolve("config.ini"),
				added.appendTail(configIni).toString());
		System.setProperty("localserver.program", home.toString());
		Path base = Files.createTempDirectory("edge-installed");
		// The script must exit with 0; its output goes to the test's own console.
		assertEquals(0, new ProcessBuilder("bash", "installed-layout.sh", home.toString(), base.toString()).inheritIO()
				.start().waitFor());
		Path plugins = base.resolve("Common/plugins");
		// the user's profile gets its connection settings: no first-run wizard
		Path userProfile = base.resolve("Profiles/" + arch + "/" + REGISTRY + "K9TQ_7301.profile");
		// The prepared workspace becomes the profile's settings folder, which the written
		// config.ini must then name as its instance area.
		Files.move(AppStartTest.connectedWorkspace(), Files.createDirectories(userProfile).resolve("settings"));

		// These arguments are used as they stand, with no -D sorting, so the JVM options come
		// before the main class. SWT is on the class path and boot-delegated so that the
		// framework's bundles use it.
		String console = program.run(0, List.of("java", "-cp",
				plugins.resolve(LAUNCHER) + ":" + plugins.resolve("org.eclipse.swt.gtk.linux." + arch + ".jar"),
				"-Dorg.osgi.framework.bootdelegation=org.eclipse.swt,org.eclipse.swt.*", "-Dosgi.parentClassloader=app",
				"-Dslap_enabled=false", "--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED",
				"-Dbootcheck.close=true", "com.zendanix.edge.prov2.client.launcher.AppLauncher", "--edge.env=DEV",
				"--edge.atk=" + AppStartTest.gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a"), "-consoleLog"),
				Map.of("ProgramData", base.resolve("data").toString()), base.resolve("console.txt"));

		for (String line : new String[] { "Launching launcher profile...", "launcherProfileExitCode: 23",
				"Launching user profile...", "bootcheck: workbench window open: Edge DEV",
				"bootcheck: workbench closed: true", "Application stopped with code: 0" }) {
			assertTrue(console.contains(line), line + " missing in:\n" + console);
		}
		// the profile integrity check on both profiles
		assertEquals(2, console.lines().filter(l -> l.contains("config.ini and latest profile.gz fully synchronized")).count(),
				console);
		assertFalse(console.contains("Exception while checking profile integrity"), console);
		assertTrue(program.requests().contains("plan K9TQ/7301: installed 0, add "), program.requests());
		String userConfigIni = Files.readString(userProfile.resolve("configuration/config.ini"));
		for (String line : new String[] { "eclipse.application=com.zendanix.edge.app.application",
				"osgi.instance.area=" + userProfile.resolve("settings"), "osgi.framework=file\\:" + plugins.resolve("org.eclipse.osgi_") }) {
			assertTrue(userConfigIni.contains(line), line + " missing in:\n" + userConfigIni);
		}
	}
}
