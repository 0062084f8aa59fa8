/*
 * Checks that arguments stored for a relaunch under a base directory come back from setupArgs in
 * their order, followed by two appended options.
 */
package com.zendanix.edge.prov2.client.launcher.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFilesOperationsTest {

	@Test
	void theArgsStoredForTheRelaunchComeBackInTheirOrder(@TempDir Path base) throws Exception {
		// Creates, under the base, the profile registry folders that storeArgs and setupArgs work
		// in.
		Files.createDirectories(base.resolve(
				"Common/configuration/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile/.data"));
		CookieHandler previous = CookieHandler.getDefault();
		// A fresh process-wide CookieManager for this test; the previous default is put back in
		// finally so other tests keep theirs.
		CookieHandler.setDefault(new CookieManager());
		try {
			TempFilesOperations.storeArgs(new String[] { "--edge.env=DEV", "-consoleLog", "-data", "/tmp/ws", "-nl",
					"en_US", "-clean" }, base.toString());

			// setupArgs with no new arguments gives the stored ones, then --edge.srt=null and
			// --edge.run.user.profile=true.
			assertArrayEquals(new String[] { "--edge.env=DEV", "-consoleLog", "-data", "/tmp/ws", "-nl", "en_US",
					"-clean", "--edge.srt=null", "--edge.run.user.profile=true" },
					TempFilesOperations.setupArgs(new String[0], base.toString()));
		} finally {
			CookieHandler.setDefault(previous);
		}
	}
}
