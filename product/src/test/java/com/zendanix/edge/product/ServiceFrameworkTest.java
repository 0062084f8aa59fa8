/*
 * Runs the check application of the service framework inside the assembled program in an empty
 * workspace. It expects all eight checks to pass and no log entry on the console, and the log must
 * show the framework's start and the event that the example app received.
 */
package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Runs the service framework check application (tests/cfcheck) inside the assembled program, under
 * the test's X display (it answers the conflict resolution dialog), and checks its summary and what
 * the example red app's event listener logged.
 */
class ServiceFrameworkTest {

	@Test
	void redAppsCallServicesAndPostEventsThroughTheFramework() throws Exception {
		// Skips, not fails, without a display, because the application answers a dialog.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
		Path workspace = Files.createTempDirectory("edge-cf");
		// -Declipse.ignoreApp=false has the framework run the application given with -application.
		String console = new Program().run(workspace, "-Declipse.ignoreApp=false", "-application",
				"com.zendanix.edge.cfcheck.check");
		// The summary must show all eight checks passed.
		assertTrue(console.contains("8 passed, 0 failed"), console);
		assertFalse(console.contains("!ENTRY"), console);
		String log = Program.log(workspace);
		for (String line : new String[] { "Communication Framework has been initialized",
				"Greeted event POST from com.zendanix.redapp.example.hello: Hello, check!" }) {
			assertTrue(log.contains(line), line + " missing in:\n" + log);
		}
	}
}
