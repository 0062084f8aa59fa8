package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The native launcher (058) on an installed layout made here from the assembled program: {@code <base>/Common/plugins}
 * with the program's jars, the launcher profile in {@code <base>/Common/configuration}, and the signed-in user's
 * profile in the profiles folder that a locator file in {@code %ProgramData%} names. The launcher profile also gets
 * the launchercheck bundle, a director that finds the user's profile installed.
 */
class NativeLauncherTest {

	private static final String LAUNCHER = "com.zendanix.edge.prov2.client.launcher.jar";
	private static final String REGISTRY = "org.eclipse.equinox.p2.engine/profileRegistry/";

	@AutoClose
	private final Program program;

	@BeforeAll
	static void needsADisplay() {
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
	}

	NativeLauncherTest() throws Exception {
		program = new Program().serve(true);
	}

	@Test
	void startsTheLauncherProfileThenTheSignedInUsersProfile() throws Exception {
		String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
		Path root = Files.createTempDirectory("edge-installed");
		Path plugins = Files.createDirectories(root.resolve("base/Common/plugins"));
		try (Stream<Path> jars = Files.list(Path.of("target/edge/plugins"))) {
			for (Path jar : jars.toList()) {
				if (!jar.getFileName().toString().equals(LAUNCHER)) {
					Files.createSymbolicLink(plugins.resolve(jar.getFileName()), jar.toAbsolutePath());
				}
			}
		}
		// a copy: the launcher finds its base folder from where its jar is
		Files.copy(Path.of("target/edge/plugins", LAUNCHER), plugins.resolve(LAUNCHER));
		String launcherCheck = Path.of("../tests/launchercheck/target/com.zendanix.edge.launchercheck-1.0.0.jar")
				.toAbsolutePath().toUri().getPath();
		Path launcherProfile = root.resolve("base/Common/configuration/" + REGISTRY + "DefaultProfile.profile");
		writeConfigIni(launcherProfile, program.configIni().replace("osgi.bundles=",
				"osgi.bundles=reference:file:" + launcherCheck + ","));
		Path userProfile = root.resolve("profiles/Profiles/" + arch + "/" + REGISTRY + "K9TQ_7301.profile");
		writeConfigIni(userProfile, program.configIni());
		Files.writeString(Files.createDirectories(root.resolve("data")).resolve(".agencyworkspace-DEV.locator"),
				"com.zendanix.edge.profiles.location." + arch + "=" + root.resolve("profiles") + "\n"
						+ "com.zendanix.edge.local.preferences.location=" + root.resolve("preferences") + "\n");
		// the user's profile has its connection settings: no first-run wizard
		Files.move(AppStartTest.connectedWorkspace(), userProfile.resolve("settings"));

		String console = program.run(0, List.of("java", "-cp",
				plugins.resolve(LAUNCHER) + ":" + plugins.resolve("org.eclipse.swt.gtk.linux." + arch + ".jar"),
				"-Dorg.osgi.framework.bootdelegation=org.eclipse.swt,org.eclipse.swt.*", "-Dosgi.parentClassloader=app",
				"-Dslap_enabled=false", "--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED",
				"-Dbootcheck.close=true", "com.zendanix.edge.prov2.client.launcher.AppLauncher", "--edge.env=DEV",
				"--edge.atk=" + AppStartTest.gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a"), "-consoleLog"),
				Map.of("ProgramData", root.resolve("data").toString()), root.resolve("console.txt"));

		for (String line : new String[] { "Launching launcher profile...", "launchercheck: director asked for K9TQ_7301",
				"launcherProfileExitCode: 23", "Launching user profile...", "bootcheck: workbench window open: Edge DEV",
				"bootcheck: workbench closed: true", "Application stopped with code: 0" }) {
			assertTrue(console.contains(line), line + " missing in:\n" + console);
		}
		String userConfigIni = Files.readString(userProfile.resolve("configuration/config.ini"));
		for (String line : new String[] { "eclipse.application=com.zendanix.edge.app.application",
				"osgi.instance.area=" + userProfile.resolve("settings"),
				"osgi.framework=file\\:" + plugins.resolve("org.eclipse.osgi.jar") }) {
			assertTrue(userConfigIni.contains(line), line + " missing in:\n" + userConfigIni);
		}
		assertTrue(Files.readString(launcherProfile.resolve("configuration/config.ini"))
				.contains("eclipse.application=com.zendanix.edge.app.launcherApplication"));
	}

	/** Writes the profile's configuration/config.ini as p2 writes it: one line a property. */
	private static void writeConfigIni(Path profile, String configIni) throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader(configIni));
		StringWriter text = new StringWriter();
		properties.store(text, null);
		Files.writeString(Files.createDirectories(profile.resolve("configuration")).resolve("config.ini"),
				text.toString());
	}
}
