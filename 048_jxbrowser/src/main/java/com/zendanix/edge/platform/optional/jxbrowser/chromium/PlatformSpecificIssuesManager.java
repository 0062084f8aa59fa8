/*
 * Deletes leftover Chromium debug.log files from the platform-specific native library fragment
 * that matches the running OS and architecture. removeExtraFiles builds the fragment name,
 * resolves its location through BundleUtils, chooses the file list for the OS, then hands each
 * relative path to removeFile. Every failure is logged rather than thrown, so callers never need
 * to handle errors.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.libs.BundleUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class PlatformSpecificIssuesManager {
	private ILoggerService logger;
	/**
	 * Filled with Platform.getOS() and Platform.getOSArch(), e.g. "win32" and "x86_64" give
	 * "...libs.win32.x86_64".
	 */
	private static final String FRAGMENT_NAME_PREFIX_PATTERN = "com.zendanix.edge.platform.optional.jxbrowser.libs.%s.%s";
	private static final List<String> EXTRA_FILES_WIN32 = Arrays.asList("chromium/debug.log");
	/**
	 * Used for every OS other than Windows, not only macOS; the second entry points inside the
	 * bundled Chromium.app framework resources.
	 */
	private static final List<String> EXTRA_FILES_MACOSX = Arrays.asList("chromium/debug.log",
			"chromium/Chromium.app/Contents/Frameworks/Chromium Framework.framework/Versions/Current/Resources/debug.log");

	public PlatformSpecificIssuesManager(ILoggerService logger) {
		this.logger = logger;
	}

	public void removeExtraFiles() {
		String fragmentName = String.format(FRAGMENT_NAME_PREFIX_PATTERN, Platform.getOS(), Platform.getOSArch());

		String fragmentBundleLocation = BundleUtils.getBundleLocation(fragmentName);
		logger.fine(String.format("Removing extra files from fragment [%s] in folder: %s", fragmentName,
				fragmentBundleLocation));

		// A null or empty location skips all deletion, so nothing is resolved against the current
		// directory.
		if (fragmentBundleLocation != null && fragmentBundleLocation.length() > 0) {

			String fragmentBundleLocationForOs;
			List<String> filesToBeRemoved;

			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				// Drops the first character of the location, e.g. "/C:/x" becomes "C:/x", which
				// Paths.get accepts on Windows.
				fragmentBundleLocationForOs = fragmentBundleLocation.substring(1);
				filesToBeRemoved = EXTRA_FILES_WIN32;
			} else {
				fragmentBundleLocationForOs = fragmentBundleLocation;
				filesToBeRemoved = EXTRA_FILES_MACOSX;
			}

			filesToBeRemoved.stream().forEach(f -> removeFile(fragmentBundleLocationForOs, f));

		} else {
			logger.warning(String.format("Bundle location [%s] is null or too short.", fragmentBundleLocation));
		}
	}

	private void removeFile(String bundleLocation, String file) {
		try {
			// Joins the bundle location with the relative entry. A malformed result throws
			// InvalidPathException, and a failed delete throws IOException; both are caught below,
			// so one bad file does not stop the rest of the list.
			Path path = Paths.get(bundleLocation, file);
			if (Files.exists(path)) {
				logger.info(String.format("Removing an extra file [%s].", bundleLocation));
				Files.delete(path);
			} else {
				logger.fine(String.format("Extra file to be removed doesn't exist [%s].", bundleLocation));
			}
		} catch (InvalidPathException e) {
			logger.warning(String.format("Bundle location [%s] represents invalid path.", bundleLocation), e);
		} catch (IOException e) {
			logger.warning("Unable to delete extra file.", e);
		}
	}
}
