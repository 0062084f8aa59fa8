/*
 * Derives environment naming and install paths from a base directory and an environment name. The
 * constructor uppercases the env, picks a directory suffix and resolves the configuration and
 * default-profile paths. Those paths live in static fields, so the static getters serve every
 * instance, and each new construction overwrites them. OS and architecture names follow Equinox
 * conventions, and the non-legacy arch name is computed once and then cached.
 */
package com.zendanix.edge.prov2.client.launcher.config;

import com.zendanix.edge.prov2.client.launcher.util.SecurePathValidator;

import java.nio.file.Path;
import java.nio.file.Paths;

public class EnvironmentConfigurator {

	private String env;
	private String envSuffix;

	private static Path configurationPath;
	private static Path defaultProfilePath;
	private static String nonLegacyArchName;

	public static final String APP_BASE_DIRECTORY_PROPERTY = "app.base.directory";
	public static final String DEFAULT_PROFILE_PATH = "org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile";
	public static final String APP_CONFIGURATION_PATH_PROPERTY = "app.configuration.path";

    public EnvironmentConfigurator(String baseDirectory, String env) {
        if (env == null) {
            env = "INT";
        }
        this.env = env.toUpperCase();
        // Examples: null or "INT" gives "-INT0", "PROD" gives an empty suffix, and "CERT" gives
        // "-CERT".
        if (env.equals("INT")) {
            envSuffix = "-INT0";
        } else if (env.equals("PROD")) {
            envSuffix = "";
        } else {
            envSuffix = "-" + env;
        }

        // The system property app.configuration.path, when set, replaces the default of base
        // directory plus Common/configuration.
        String configurationPathString = System.getProperty(APP_CONFIGURATION_PATH_PROPERTY);
        if (configurationPathString == null) {
            configurationPath = Paths.get(baseDirectory, "Common/configuration").normalize();
        } else {
            configurationPath = SecurePathValidator.normalizeToPath(configurationPathString);
        }
        defaultProfilePath = configurationPath.resolve(DEFAULT_PROFILE_PATH).normalize();
    }

	public String getEnv() {
		return env;
	}

	public String getEnvSuffix() {
		return envSuffix;
	}

	public static Path getConfigurationPath() {
		return configurationPath;
	}

	public static Path getDefaultProfilePath() {
		return defaultProfilePath;
	}

	public static String getNonLegacyArchName() {
        // Empty for 32-bit Windows and Intel macOS, the legacy layouts. Every other pair yields
        // the Equinox arch, for example "x86_64" on 64-bit Windows. Only system properties feed
        // it, so caching after the first call is stable.
        if(nonLegacyArchName == null) {
            if ((getOS().equals("win32") && getOSArch().equals("x86"))
                    || (getOS().equals("macosx") && getOSArch().equals("x86_64"))) {
                nonLegacyArchName = "";
            } else {
                nonLegacyArchName = getOSArch();
            }
        }
        return nonLegacyArchName;
    }

    /**
     * The operating system in Equinox's names (win32, macosx, linux), from os.name. The launcher runs before any
     * framework exists, so it cannot ask one.
     */
    public static String getOS() {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("win")) {
            return "win32";
        }
        // Other systems keep the lowercased os.name, for example "linux".
        return osName.contains("mac") ? "macosx" : osName;
    }

    /**
     * The processor architecture in Equinox's names (x86, x86_64, aarch64), from os.arch.
     */
    public static String getOSArch() {
        String osArch = System.getProperty("os.arch");
        if (osArch.equals("amd64")) {
            return "x86_64";
        }
        // The pattern matches i386 through i686, or any single character between "i" and "86".
        return osArch.matches("i.86") ? "x86" : osArch;
    }
}
