/*
 * Starts the libs Activator through LibsBundleSupport. It checks the system property, the Chromium
 * path and the context directory that the start sets, and that LicenseReader refuses to read when
 * target/classes holds no licence file.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zendanix.edge.platform.optional.jxbrowser.libs.Activator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The libs bundle's start and the licence it hands to the browser engine. The bundle as built
 * carries no licence file, and none is made here: every browser job must be refused.
 */
class LicenseReaderTest {

	@AfterEach
	void clearProperties() {
		// Start writes these JVM-wide properties, so each test clears them to keep the next start
		// independent.
		System.clearProperty(Activator.FORCE_CHROMIUM_PATH_PROPERTY);
		System.clearProperty(Activator.CHROMIUM_PATH_PROPERTY);
	}

	@Test
	void startSetsTheForcedChromiumDirAndTheContextDirFollowsTheMajorVersion() throws Exception {
		System.setProperty(Activator.FORCE_CHROMIUM_PATH_PROPERTY, "/opt/engine/chromium"); //$NON-NLS-1$

		LibsBundleSupport.start("1.0.0"); //$NON-NLS-1$

		assertEquals("/opt/engine/chromium", System.getProperty(Activator.CHROMIUM_PATH_PROPERTY)); //$NON-NLS-1$
		assertEquals("/opt/engine/chromium", Activator.getChromiumPath()); //$NON-NLS-1$
		assertEquals("jxbrowser_7_36_3", Activator.getJxBrowserContextDirectory()); //$NON-NLS-1$

		// Starting again with another bundle version shows that the directory is worked out again
		// on each start: major version 8 gives jxbrowser_8, while 1.0.0 gave the fixed name
		// asserted above.
		LibsBundleSupport.start("8.1.0"); //$NON-NLS-1$
		assertEquals("jxbrowser_8", Activator.getJxBrowserContextDirectory()); //$NON-NLS-1$
	}

	@Test
	void bundleWithoutLicenceFileIsRefused() throws Exception {
		System.setProperty(Activator.FORCE_CHROMIUM_PATH_PROPERTY, "/opt/engine/chromium"); //$NON-NLS-1$
		LibsBundleSupport.start("1.0.0"); //$NON-NLS-1$

		IllegalStateException refused = assertThrows(IllegalStateException.class, LicenseReader::readLicense);
		assertEquals("Can not find license file.", refused.getMessage()); //$NON-NLS-1$
	}
}
