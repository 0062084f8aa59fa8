/*
 * Starts the signed program in a connected workspace with the bundle check run at once, then reads
 * its console and log. One test runs the program as built and expects the check to pass. The other
 * writes a copy of the app bundle with plugin.xml changed, has Program.replace put that copy in
 * place of the bundle, and expects the security dialog, the log's failure lines and no close
 * dialog.
 */
package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bundle signature check (061) in the signed program: signed in with a gateway token, the workbench open, the
 * boot-check bundle has the check's start-up job run at once (SecurityCheckStartup) instead of two minutes later.
 */
class SecurityCheckTest {

	/**
	 * Jar name of the app bundle: it is read from target/edge/plugins and is the bundle that the
	 * second test replaces.
	 */
	private static final String APP_BUNDLE = "com.zendanix.edge.app.jar";

	@AutoClose
	private final Program program;

	@BeforeAll
	static void needsADisplay() {
		// Without an X display the tests are skipped, not failed.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
	}

	SecurityCheckTest() throws Exception {
		// Each test gets its own Program and server; @AutoClose closes them afterwards.
		program = new Program().serve(true);
	}

	@Test
	void passesTheSignedProgramAndLeavesItRunning() throws Exception {
		Path workspace = AppStartTest.connectedWorkspace();
		String console = program.run(workspace, arguments());
		assertTrue(console.contains("bootcheck: verification passed"), console);
		// No Eclipse log entry may be echoed to the console when the check passes.
		assertFalse(console.contains("!ENTRY"), console);
		assertFalse(console.contains("bootcheck: security dialog"), console);
		// The console must show that the workbench was closed, so the check's success did not
		// leave the program hanging.
		assertTrue(console.contains("bootcheck: workbench closed: true"), console);
		String log = Program.log(workspace);
		assertTrue(log.contains("Application verified successfully"), log);
	}

	@Test
	void showsItsDialogAndClosesTheProgramWhenABundleWasChangedAfterSigning() throws Exception {
		Path changed = Files.createTempDirectory("edge-changed").resolve(APP_BUNDLE);
		// Copies every entry of the signed jar, signature files included, so the manifest still
		// holds the old digest of plugin.xml, which no longer matches once text is appended to it.
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Path.of("target/edge/plugins", APP_BUNDLE)));
				ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(changed))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				byte[] data = in.readAllBytes();
				if (entry.getName().equals("plugin.xml")) {
					data = (new String(data, StandardCharsets.UTF_8) + "<!-- changed -->\n").getBytes(StandardCharsets.UTF_8);
				}
				// A fresh ZipEntry carries no size or CRC from the original, so the stream
				// computes them for the changed data.
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(data);
			}
		}
		Path workspace = AppStartTest.connectedWorkspace();
		// the check's findings go to the log as error entries: the console is not checked for none
		String console = program.replace(APP_BUNDLE, changed).run(workspace, arguments());

		assertTrue(console.contains("bootcheck: security dialog: Security Warning: The application has been modified"),
				console);
		assertTrue(console.contains("com.zendanix.edge.app"), console);
		// The check must not report a pass for the changed bundle.
		assertFalse(console.contains("bootcheck: verification passed"), console);
		String log = Program.log(workspace);
		for (String line : new String[] { "Application verification failed",
				"[com.zendanix.edge.app_1.0.0] The content of plugin.xml has been tampered with." }) {
			assertTrue(log.contains(line), line + " missing in:\n" + log);
		}
		// the security close action asked for a forced shutdown: the program's close dialog is not shown
		assertFalse(console.contains("bootcheck: close dialog seen"), console);
	}

	/** As product/edge.sh starts the program, signed in with a gateway token, the check run at once. */
	private String[] arguments() throws Exception {
		// The same JVM options as ProvisioningTest, plus -Dbootcheck.verify=true and a gateway
		// token for K9TQ/7301 signed for this program's gateway port.
		return new String[] { "-Dslap_enabled=false", "--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED",
				"-Dbootcheck.verify=true",
				"--edge.atk=" + AppStartTest.gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a") };
	}
}
