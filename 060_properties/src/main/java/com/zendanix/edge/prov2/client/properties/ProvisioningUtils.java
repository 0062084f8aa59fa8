/*
 * Static helpers that derive the install base directory and the per-architecture configuration
 * path from the running Eclipse platform.
 */
package com.zendanix.edge.prov2.client.properties;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class ProvisioningUtils {

	public static final String APP_CONFIGURATION_PATH_PROPERTY = "app.configuration.path";
	public static final String DEFAULT_PROFILE_PATH = "org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile";

	private ProvisioningUtils() {

	}

	public static String getBaseDirectory() {
		Location installLocation = Platform.getInstallLocation();
		if (installLocation == null) {
			// Without an install location, the base falls back to the process working directory.
			return new File("").getAbsolutePath();
		}

		// On win32 the URL path looks like /C:/app/, so the leading slash is dropped before
		// Paths.get. The base is the install folder's parent.
		String installPath = Platform.getOS().equalsIgnoreCase("win32") ? installLocation.getURL().getPath()
				.substring(1) : installLocation.getURL().getPath();

		String location = Paths.get(installPath).getParent().toAbsolutePath().toString();
		return location;
	}

	public static Path getConfigurationPath() {
		return Paths.get(getBaseDirectory(), "Common", "configuration", getNonLegacyArchName());
	}

	private static String nonLegacyArchName;

	public static String getNonLegacyArchName() {
		// Computed on first call and kept in a static field for the rest of the process.
		if (nonLegacyArchName == null) {
			// WIN32_32 and MAC_64 were treated differently, for backward compatibility
			// we're still using non standard arch name
			if ((Platform.getOS().equals("win32") && Platform.getOSArch().equals("x86"))
					|| (Platform.getOS().equals("macosx") && Platform.getOSArch().equals("x86_64"))) {
				// An empty name makes Paths.get ignore that segment, so the configuration path
				// ends at Common/configuration.
				nonLegacyArchName = "";
			} else {
				nonLegacyArchName = Platform.getOSArch();
			}
		}
		return nonLegacyArchName;
	}
}
