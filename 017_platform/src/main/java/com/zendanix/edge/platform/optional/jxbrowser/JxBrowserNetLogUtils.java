/*
 * Turns the netlog.file system property into a Chromium --log-net-log switch, or null when the
 * property is unset or blank.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class JxBrowserNetLogUtils {

    private static final String NETLOG_FILE_PROPERTY = "netlog.file";

    private JxBrowserNetLogUtils() {
    }

    static String getNetLogSwitch() {
        return getNetLogSwitch(System.getProperty(NETLOG_FILE_PROPERTY));
    }

    /**
     * A relative path is resolved against the working directory. An existing directory is rejected
     * with IllegalArgumentException, while a path that does not exist yet is accepted.
     */
    static String getNetLogSwitch(String configuredPath) {
        if (configuredPath == null || configuredPath.isBlank()) {
            return null;
        }

        Path netLogPath = Paths.get(configuredPath).toAbsolutePath().normalize();
        if (Files.isDirectory(netLogPath)) {
            throw new IllegalArgumentException(
                    "The " + NETLOG_FILE_PROPERTY + " property must point to a file: " + netLogPath);
        }

        return "--log-net-log=" + netLogPath;
    }
}
