package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.zendanix.edge.stubs.localserver.LocalServer;
import com.zendanix.edge.stubs.localserver.UserData;

/**
 * The assembled program in target/edge, started as product/edge.sh does with the boot-check bundle added; after
 * {@link #serve(boolean)} with the local stand-in server on free ports of 127.0.0.1 that its config bundle names.
 */
final class Program implements AutoCloseable {

	/**
	 * This path is relative to the test's working folder, and every run uses it as the child
	 * process's working folder.
	 */
	static final Path HOME = Path.of("target/edge");
	private static final String CONFIG_BUNDLE = "com.zendanix.edge.platform.core.config.jar";
	/** The test bundles added to each start: the boot check, the service framework and host checks' red apps. */
	private static final String[] TEST_BUNDLES = { "bootcheck/target/com.zendanix.edge.bootcheck-1.0.0.jar",
			"cfcheck/target/com.zendanix.edge.cfcheck-1.0.0.jar",
			"cfcheck-second/target/com.zendanix.edge.cfcheck.second-1.0.0.jar",
			"hostcheck/target/com.zendanix.edge.hostcheck-1.0.0.jar",
			"hostcheck-second/target/com.zendanix.edge.hostcheck.second-1.0.0.jar" };

	/**
	 * The server prints its request lines here through an autoflushing stream, so requests() sees
	 * each line once it is written.
	 */
	private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
	/**
	 * Shared by all instances, and built once under the class lock on first use.
	 */
	private static String signedTestBundles;
	/** Bundles of the program replaced for this run: file name in plugins/ to the replacement's path. */
	private final Map<String, String> replaced = new HashMap<>();
	/** Bundle sections added to the local properties of conf/configuration.xml by {@link #serve(boolean)}. */
	private final List<String> localProperties = new ArrayList<>();
	private LocalServer server;
	/**
	 * Set by serve: 18443 in the configuration becomes this port, which is bound only when a
	 * gateway is served.
	 */
	int gatewayPort;

	/**
	 * Starts the stand-in on free ports for the fallback gateway and, if gateway, the gateway (else its port is left
	 * unbound: it refuses connections); the program gets a config bundle whose conf/configuration.xml names them.
	 */
	Program serve(boolean gateway) throws Exception {
		// Port 0 asks for a free port. With a gateway, the first port is the gateway's and the
		// last the fallback's; without one, the single port is the fallback.
		server = LocalServer.start(UserData.loadDefault(), new PrintStream(requests, true, StandardCharsets.UTF_8),
				gateway ? new int[] { 0, 0 } : new int[] { 0 });
		List<Integer> ports = server.ports();
		// A socket is bound to a free port only to read its number and is closed right away, so
		// with no gateway that port refuses connections.
		try (ServerSocket unbound = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			gatewayPort = gateway ? ports.get(0) : unbound.getLocalPort();
		}
		Path copy = Files.createTempDirectory("edge-config").resolve(CONFIG_BUNDLE);
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(HOME.resolve("plugins/" + CONFIG_BUNDLE)));
				ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(copy))) {
			// Every entry is copied with its bytes unchanged except the configuration file, and
			// each entry is rebuilt from its name alone.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				byte[] data = in.readAllBytes();
				if (entry.getName().equals("conf/configuration.xml")) {
					// The sections go right after the opening local tag. Then every 18443 becomes
					// the gateway port, including those in the added sections, and every 18444
					// becomes the last server port.
					data = new String(data, StandardCharsets.UTF_8)
							.replace("<local>", "<local>" + String.join("", localProperties))
							.replace("18443", String.valueOf(gatewayPort))
							.replace("18444", ports.get(ports.size() - 1).toString()).getBytes(StandardCharsets.UTF_8);
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(data);
			}
		}
		// The copy is signed again so that the signature check passes the rewritten bundle, as it
		// does the program's own.
		SignBundles.sign(copy, null);
		return replace(CONFIG_BUNDLE, copy);
	}

	/** The program runs with copy in place of its bundle of that file name in plugins/. */
	Program replace(String bundle, Path copy) {
		// The URI path is absolute, and configIni puts it after reference:file:.
		replaced.put(bundle, copy.toUri().getPath());
		return this;
	}

	/**
	 * Adds a bundle section ({@code <bundle symbolic-name="...">} with its parameters) to the local properties the
	 * program reads; before {@link #serve(boolean)}. Its port 18443 becomes the gateway's.
	 */
	Program local(String bundleSection) {
		// A section reaches the program only through a later serve, which writes the list into the
		// config bundle.
		localProperties.add(bundleSection);
		return this;
	}

	String requests() {
		return requests.toString(StandardCharsets.UTF_8);
	}

	/** Runs the program in workspace (arguments with -D or --add- go to the JVM); checks it ends with 0. */
	String run(Path workspace, String... arguments) throws Exception {
		return run(0, workspace, arguments);
	}

	/** Runs the program in workspace as {@link #run(Path, String...)} does; checks it ends with exit. */
	String run(int exit, Path workspace, String... arguments) throws Exception {
		Path configuration = Files.createDirectories(workspace.resolve("configuration"));
		Files.writeString(configuration.resolve("config.ini"), configIni());

		// The launcher's own options follow the jar; the caller's program arguments are appended
		// after them.
		List<String> command = new ArrayList<>(List.of("java", "-Dosgi.noShutdown=false", "-jar",
				"org.eclipse.equinox.launcher.jar", "-configuration", configuration.toString(), "-data",
				workspace.toString(), "-consoleLog", "--edge.env=DEV"));
		for (String argument : arguments) {
			// JVM options go just before -jar, each one after the previous, so their order is
			// kept. For "-Da", "x", "-Db" the command becomes java -Dosgi.noShutdown=false -Da -Db
			// -jar ... x.
			boolean jvm = argument.startsWith("-D") || argument.startsWith("--add-");
			command.add(jvm ? command.indexOf("-jar") : command.size(), argument);
		}
		return run(exit, command, Map.of(), workspace.resolve("console.txt"));
	}

	/** The program's config.ini with the test bundles added and the bundles replaced for this run. */
	String configIni() throws Exception {
		// The test bundles go in front of the program's own entries, and the last of them is
		// followed by a continuation into the original first entry.
		String configIni = Files.readString(HOME.resolve("configuration/config.ini")).replace("osgi.bundles=",
				"osgi.bundles=" + signedTestBundles());
		for (Map.Entry<String, String> bundle : replaced.entrySet()) {
			// Matching is on the relative file-name entry, so a replaced bundle keeps any suffix
			// such as its start level.
			configIni = configIni.replace("reference:file:" + bundle.getKey(), "reference:file:" + bundle.getValue());
		}
		return configIni;
	}

	/** Runs command in target/edge with the variables environment added, its output to output; checks it ends with exit. */
	String run(int exit, List<String> command, Map<String, String> environment, Path output) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).directory(HOME.toFile()).redirectErrorStream(true)
				.redirectOutput(output.toFile());
		builder.environment().putAll(environment);
		Process process = builder.start();
		// A process still running after 180 seconds is killed, and the test fails with what it had
		// printed so far.
		if (!process.waitFor(180, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("the program did not end:\n" + Files.readString(output));
		}
		String console = Files.readString(output);
		// The request log is added to the message, so a wrong exit code also shows what the server
		// saw.
		assertEquals(exit, process.exitValue(), console + requests());
		return console;
	}

	/**
	 * The osgi.bundles entries of the test bundles, copies signed like the program's own bundles so that the signature
	 * check passes them.
	 */
	private static synchronized String signedTestBundles() throws Exception {
		// Signing happens once per JVM; later calls from any Program instance reuse the entries.
		if (signedTestBundles == null) {
			StringBuilder entries = new StringBuilder();
			Path folder = Files.createTempDirectory("edge-test-bundles");
			for (String bundle : TEST_BUNDLES) {
				// Bundles are read from the tests folder beside the working folder and copied into
				// a fresh temporary folder before signing, so the jars in that folder are not
				// signed in place.
				Path copy = Files.copy(Path.of("../tests", bundle), folder.resolve(Path.of(bundle).getFileName()));
				SignBundles.sign(copy, null);
				// the boot check starts with the program: its DialogCheck drives the first dialogs
				entries.append("reference:file:").append(copy.toUri().getPath())
						.append(bundle.equals(TEST_BUNDLES[0]) ? "@4:start" : "").append(",\\\n  ");
			}
			signedTestBundles = entries.toString();
		}
		return signedTestBundles;
	}

	/** The program's log files in workspace, in name order. */
	static String log(Path workspace) throws IOException {
		StringBuilder text = new StringBuilder();
		try (Stream<Path> files = Files.list(workspace)) {
			// This matches names such as edge.0.log and edge.0.log.1. Sorting is by name as text,
			// so edge.0.log.10 comes before edge.0.log.2.
			for (Path file : files.filter(p -> p.getFileName().toString().matches("edge\\..*\\.log(\\.\\d+)?"))
					.sorted().toList()) {
				text.append(Files.readString(file));
			}
		}
		return text.toString();
	}

	@Override
	public void close() {
		server.stop();
	}
}
