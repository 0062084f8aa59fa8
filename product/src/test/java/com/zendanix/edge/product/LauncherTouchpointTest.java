/*
 * Runs the vm check application with the install area moved to a temporary folder, so the launcher
 * ini that setVM writes lands there and not in target/edge. The checks then read the summary,
 * count the setVM runs and the undo in the log, and look at the files left under the base folder.
 */
package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The launcher touchpoint action of 056 (setVM) run by the p2 engine inside the assembled program, installed in a
 * folder of the test's own so that the launcher ini it writes is there (the boot-check bundle's vm application).
 */
class LauncherTouchpointTest {

	@Test
	void setVmWritesTheVmLineIntoTheLauncherIniAndItsUndoRestoresIt() throws Exception {
		Path base = Files.createTempDirectory("edge-base");
		Path workspace = Files.createDirectories(base.resolve("workspace"));
		// The framework jar is named by absolute URI, because the install area lies elsewhere
		// while the process still runs in target/edge.
		String console = new Program().run(workspace, "-Dosgi.install.area=" + base.resolve("edge").toUri(),
				"-Dosgi.framework=" + Path.of("target/edge/plugins/org.eclipse.osgi.jar").toAbsolutePath().toUri(),
				"-Declipse.ignoreApp=false", "-application", "com.zendanix.edge.bootcheck.vm");
		assertTrue(console.contains("4 passed, 0 failed"), console);
		String log = Program.log(workspace);
		// the second unit's setVM ran before the failing copy and was undone
		assertTrue(log.split("SetVMAction executing", -1).length == 3 && log.contains("VMAction undoing"), log);
		assertFalse(Files.exists(base.resolve("agencyworkspace.ini")), "the check removes the ini it made");
		// Java reports amd64 where the layout's folder uses x86_64; other architectures keep their
		// own name.
		String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
		assertTrue(Files.isDirectory(base.resolve("Common/configuration/" + arch + "/org.eclipse.equinox.p2.engine/"
				+ "profileRegistry/DefaultProfile.profile/.data/com.zendanix.edge.prov2.client.common")),
				"setVM's backups go to the launcher profile's data folder");
	}
}
