package com.zendanix.edge.platform.wsinfo.services;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;

public class FileUtilsService implements IFileUtilsService {

    private static final Set<PosixFilePermission> OWNER_ONLY_FILE_PERMISSIONS;
    private ILoggerService logger;
    private IConfigService configService;
    private static final String APP_CONFIGURATION_PATH_PROPERTY = "app.configuration.path";

    static {
        // Read and write for the owner only, no group or other access.
        OWNER_ONLY_FILE_PERMISSIONS = EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE);
    }

    protected void bind(final ILoggerService loggerService) {
        logger = loggerService;
    }

    protected void bind(final IConfigService configService) {
        this.configService = configService;
    }

    /**
     * Returns common folder where Workstation ID file is located (see wsuuid.dat constant).
     * It is resolved under the path given by the app.configuration.path system property if that is valid,
     * otherwise under the "configuration" folder of the installation location.
     * @return String
     */
    @Override
    public String getCommonDirectoryLocation() {
        Path uniqueDirectory = Paths.get(".");
        final String tibaPluginDirectoryName = "com.zendanix.edge.tiba.wsinfo";
        final String configurationPath = System.getProperty(APP_CONFIGURATION_PATH_PROPERTY);
        if (isValidConfigurationPath(configurationPath)) {
            // Example: "/opt/cfg" resolves to "/opt/cfg/com.zendanix.edge.tiba.wsinfo" as an absolute
            // path.
            uniqueDirectory = Paths.get(configurationPath).normalize()
                    .toAbsolutePath().resolve(tibaPluginDirectoryName).normalize();
        } else {
            final String installDir = getInstallLocation();
            final String configurationDirectoryName = "configuration";
            uniqueDirectory = Paths.get(installDir, configurationDirectoryName, tibaPluginDirectoryName).normalize()
                    .toAbsolutePath();
        }
        return uniqueDirectory.toString();
    }

    private boolean isValidConfigurationPath(final String configurationPath) {
        // Any ".." substring is rejected, even inside a name. Rejected values fall back to the
        // install location without a warning.
        if (configurationPath == null || configurationPath.trim().isEmpty() || configurationPath.contains("..")
                || configurationPath.contains("\0")) {
            return false;
        }
        return true;
    }

    /**
     * Reads all lines from the specified file in the common directory and returns their content.
     * @param fileName
     * @return {@link List} of lines in the file.
     */
    @Override
    public List<String> readFileLines(String fileName) {
        // An empty list is returned when reading fails, including a missing file. Callers then see
        // no workstation ID line.
        List<String> lines = new ArrayList<String>();
        try {
            // The name is resolved against the common directory, not against any path the caller
            // holds.
            lines = Files.readAllLines(Paths.get(getCommonDirectoryLocation(), fileName));
        } catch (IOException e) {
            logger.warning("Error while reading workstation ID file: " + fileName, e);
        }
        return lines;
    }

    @Override
    public void writeDataToFile(File file, Iterable<String> data, OpenOption... options) {
        try {
            // With no options this creates or truncates. Each item becomes one line, and failures
            // are logged, not thrown.
            Files.write(file.toPath(), data, options);
            // Make sure file permissions are correct after writing to file:
            secureOwnerOnlyFilePermissions(file);
        } catch (IOException e) {
            logger.warning("Error while writing data to file: " + file.getName(), e);
        }
    }

    /**
     * Restricts file permissions to owner read/write only, using POSIX permissions where supported
     * and the File permission setters otherwise.
     * @param file
     */
    @Override
    public void secureOwnerOnlyFilePermissions(File file) {
        // A null or missing file is skipped silently.
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // The view is null where the file system has no POSIX attributes, so the File setters
            // are used instead.
            if (Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class) != null) {
                Files.setPosixFilePermissions(file.toPath(), OWNER_ONLY_FILE_PERMISSIONS);
            } else {
                secureOwnerOnlyPermissionsNonPosix(file);
            }
        } catch (IOException e) {
            logger.warning("Error while securing file permissions: " + file.getName(), e);
        }
    }

    /**
     * Returns the location where Terminal is installed.
     * @return String
     */
    String getInstallLocation() {
        String location = Platform.getInstallLocation().getURL().getPath().toString();
        if (Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32)) {
            //as Platform.getInstallLocation().getURL().getPath() returns in C:/something format and thus getPath() returns
            //leading / in the beginning for Windows we want to remove it.
            location = location.substring(1);
        }
        return location;
    }

    /**
     * Secures file permissions (owner READ/WRITE only) when PosixFileAttributeView is not supported.
     *
     * @param file
     */
    private void secureOwnerOnlyPermissionsNonPosix(File file) {
        // clear all permissions for all users
        boolean isReadableCleared = file.setReadable(false, false);
        // Everyone's rights are cleared before the owner's are granted back. In the reverse order
        // the clear would also strip the owner.
        boolean isWritableCleared = file.setWritable(false, false);
        // The result is not checked and does not affect the warning below.
        file.setExecutable(false, false);
        // set READ/WRITE permission for owner only:
        boolean isOwnerReadable = file.setReadable(true, true);
        boolean isOwnerWritable = file.setWritable(true, true);
        // The logger null check lets this run before a logger is bound.
        if (!(isReadableCleared && isWritableCleared && isOwnerReadable && isOwnerWritable) && logger != null) {
            logger.warning("Could not fully secure file permissions: " + file.getName());
        }
    }
}
