/*
 * Reads a one-line mac launcher script through MacFileLoader and checks that asString gives back
 * its -Xmx2g entry unchanged, line continuation included.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov3.client.p2.jvm.mac.MacFileLoader;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoryArgumentTest {

	@Test
	void aGigabyteHeapOfTheMacLauncherIsWrittenBackAsItWasRead(@TempDir Path dir) throws Exception {
		Path launcher = dir.resolve("launcher");
		// The file holds -Xmx2g, a space, a backslash and a newline, the way a shell script
		// continues a line.
		Files.writeString(launcher, "-Xmx2g \\\n");

		List<IniFileEntry> entries = new MacFileLoader(launcher.toString(), OsgiTestSupport.noop(ILoggerService.class), null, null).getPropsFromFile();

		// The written entry keeps the trailing backslash but not the newline.
		assertEquals("-Xmx2g \\", entries.get(0).asString(0));
	}
}
