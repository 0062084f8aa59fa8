/*
 * Edits the macOS startup script so that its exec line points at a bundled Java. The script is
 * found under the configurator's base directory, in MacOS, named by CFBundleExecutable in
 * Info.plist, which is read as a binary plist through PlistBuddy or as XML through XPath. Without
 * a plist, the name is whichever of the two known launcher names exists. updateVmLocation
 * validates the Java path, backs the script up into the plugin data directory, and rewrites the
 * single exec line through a staged file moved atomically into place. It then records the launcher
 * and backup so that undo can restore them.
 */
package com.zendanix.edge.prov2.client.common.touchpoint;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetMacVMAction extends VMAction {
    private static final String LEGACY_LAUNCHER = "sabrered";

    private static final String REBRANDED_LAUNCHER = "agencyworkspace";

    private static final String EXEC_PREFIX = "exec \"$BASEDIR/../";

    /**
     * Allows exactly one directory segment after Common/binary, and that segment cannot start with
     * a dot. This rejects values such as ../x or nested paths, while Common/binary/jre17/bin/java
     * matches.
     */
    private static final Pattern JAVA_LOCATION = Pattern.compile("Common/binary/[a-zA-Z0-9_-][a-zA-Z0-9._-]*/bin/java");

    /**
     * readBundleExecutable compares the first bytes of Info.plist with these ASCII bytes to tell a
     * binary plist from XML.
     */
    private static final byte[] BINARY_PLIST_HEADER = "bplist00".getBytes(StandardCharsets.US_ASCII);

    /**
     * After each successful update, backups whose embedded timestamp is more than one day old are
     * deleted.
     */
    private static final Duration BACKUP_RETENTION = Duration.ofDays(1L);

    private Path updatedLauncher;

    /**
     * Both fields are set only after a successful updateVmLocation. undo clears backup afterwards,
     * so a second undo does nothing.
     */
    private Path backup;

    public SetMacVMAction() {
        // VM_KEY holds the literal start of the exec line rather than a property name.
        VM_KEY = EXEC_PREFIX;
    }

    @Override
    protected String getIniFile() {
        return Path.of(getPathToIniFile()).getFileName().toString();
    }

    @Override
    public String getPathToIniFile() {
        try {
            return resolveLauncher().toString();
        } catch (IOException e) {
            // The fallback is the legacy name under MacOS, returned without checking that it
            // exists, so this method always yields a path.
            logger.warning("Unable to resolve the active launcher; returning the legacy path", e);
            return Path.of(provisioningConfigurator.getBaseDirectory(), "MacOS", LEGACY_LAUNCHER).toString();
        }
    }

    @Override
    public String getPathForUpdate() throws IOException {
        return getLauncher().toString();
    }

    @Override
    protected String getJvmLocation() {
        return "Common/binary/${jre}/bin/java";
    }

    @Override
    protected IStatus updateVmLocation(String vmLocation) {
        try {
            var launcher = getLauncher();
            // Checking the pattern before resolving keeps the resulting path under Common/binary
            // of the base directory.
            if (!JAVA_LOCATION.matcher(vmLocation).matches()) {
                throw new IOException("Unexpected bundled Java location: " + vmLocation);
            }
            // The launcher sits in base/MacOS, so two getParent calls give the base directory. For
            // example, base /A and Common/binary/j/bin/java resolve to
            // /A/Common/binary/j/bin/java.
            var java = launcher.getParent().getParent().resolve(vmLocation);
            if (!Files.isRegularFile(java) || !Files.isExecutable(java)) {
                throw new IOException("Missing or non-executable bundled Java: " + java);
            }

            var backups = getPluginsDataDirectory().toPath();
            // createTempFile inserts a random part between prefix and suffix, giving a unique name
            // of the form script.millis.random.backup, from which deleteExpiredBackups reads the
            // millis back.
            var saved = Files.createTempFile(
                    backups,
                    launcher.getFileName() + "." + System.currentTimeMillis() + ".",
                    ".backup");
            try {
                updateLauncher(launcher, saved, EXEC_PREFIX, vmLocation);
            } catch (IOException e) {
                // On failure the fresh backup is removed and the fields keep their earlier values,
                // so undo still refers to the last successful update.
                deleteAfterFailure(saved, e);
                throw e;
            }
            updatedLauncher = launcher;
            backup = saved;
            logger.info("Updated Java executable in " + launcher);
            // Cleanup runs only after success, and its own failures are only logged.
            deleteExpiredBackups(backups, launcher.getFileName().toString());
            return Status.OK_STATUS;
        } catch (IOException e) {
            return new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.common",
                    "Unable to update the macOS launcher: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean updateProperty(File file, File backupFile, String key, String value) {
        try {
            // A null value is written as an empty exec path.
            updateLauncher(file.toPath().toAbsolutePath(), backupFile.toPath(), key, value == null ? "" : value);
            return true;
        } catch (IOException e) {
            logger.warning("Unable to update the macOS launcher " + file, e);
            return false;
        }
    }

    @Override
    public IStatus undo(Map<String, Object> parameters) {
        // With no recorded backup there is nothing to restore, for example before any successful
        // update or after an earlier undo.
        if (backup == null) {
            return Status.OK_STATUS;
        }
        try {
            // Passing null copies the backup over the script unchanged, through the same staged
            // atomic move.
            replaceLauncher(updatedLauncher, backup, null);
        } catch (IOException e) {
            return new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.common",
                    "Unable to restore the macOS launcher " + updatedLauncher, e);
        }
        try {
            Files.deleteIfExists(backup);
        } catch (IOException e) {
            // The restore has already succeeded at this point, so a failed delete is only logged
            // and undo still returns OK.
            logger.warning("Unable to remove the restored launcher backup " + backup, e);
        }
        backup = null;
        return Status.OK_STATUS;
    }

    protected Path getLauncher() throws IOException {
        var launcher = resolveLauncher();
        // NOFOLLOW_LINKS rejects a symbolic link at the script path, even one that points at a
        // regular executable.
        if (Files.isRegularFile(launcher, LinkOption.NOFOLLOW_LINKS) && Files.isExecutable(launcher)) {
            return launcher;
        }
        throw new IOException("Missing or non-executable macOS startup script: " + launcher);
    }

    private Path resolveLauncher() throws IOException {
        var contents = Path.of(provisioningConfigurator.getBaseDirectory());
        var macOs = contents.resolve("MacOS");
        var plist = contents.resolve("Info.plist");
        if (Files.notExists(plist)) {
            var legacy = macOs.resolve(LEGACY_LAUNCHER);
            var rebranded = macOs.resolve(REBRANDED_LAUNCHER);
            var hasLegacy = Files.isRegularFile(legacy, LinkOption.NOFOLLOW_LINKS);
            var hasRebranded = Files.isRegularFile(rebranded, LinkOption.NOFOLLOW_LINKS);
            // With both names present the choice is ambiguous and fails. With neither present the
            // legacy path is returned, and getLauncher then rejects it.
            if (hasLegacy && hasRebranded) {
                throw new IOException("Expected one macOS startup script in " + macOs);
            }
            return hasRebranded ? rebranded : legacy;
        }
        return macOs.resolve(readBundleExecutable(plist));
    }

    private String readBundleExecutable(Path plist) throws IOException {
        boolean binary;
        try (var input = Files.newInputStream(plist)) {
            // readNBytes returns fewer bytes for a short file; the comparison then fails and the
            // file is parsed as XML.
            binary = Arrays.equals(input.readNBytes(BINARY_PLIST_HEADER.length), BINARY_PLIST_HEADER);
        }
        var executable = binary ? readBinaryBundleExecutable(plist) : readXmlBundleExecutable(plist);
        // Allowing only the two known names keeps the resolved path a direct child of MacOS.
        if (!LEGACY_LAUNCHER.equals(executable) && !REBRANDED_LAUNCHER.equals(executable)) {
            throw new IOException("Unsupported CFBundleExecutable in " + plist);
        }
        return executable;
    }

    private String readBinaryBundleExecutable(Path plist) throws IOException {
        var process = new ProcessBuilder(
                "/usr/libexec/PlistBuddy", "-c", "Print :CFBundleExecutable", plist.toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        try (var output = process.getInputStream()) {
            // The wait lasts at most five seconds. A timeout or non-zero exit falls through to the
            // exception below, and the finally block kills any process still running.
            if (process.waitFor(5, TimeUnit.SECONDS) && process.exitValue() == 0) {
                return new String(output.readAllBytes(), StandardCharsets.UTF_8).strip();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted reading CFBundleExecutable from " + plist, e);
        } finally {
            if (process.isAlive()) {
                process.destroyForcibly();
            }
        }
        throw new IOException("Unable to read CFBundleExecutable from " + plist);
    }

    private String readXmlBundleExecutable(Path plist) throws IOException {
        try {
            var factory = javax.xml.parsers.DocumentBuilderFactory.newDefaultInstance();
            // External DTD and schema access is disabled and entity references are not expanded,
            // so parsing reads only Info.plist itself.
            factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
            factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setExpandEntityReferences(false);
            var path = javax.xml.xpath.XPathFactory.newDefaultInstance().newXPath();
            // Selects the element right after the CFBundleExecutable key only when it is a string
            // element. Otherwise evaluate yields an empty string, which readBundleExecutable
            // rejects.
            return path.evaluate(
                    "/plist/dict/key[.='CFBundleExecutable']/following-sibling::*[1][self::string]",
                    factory.newDocumentBuilder().parse(plist.toFile()));
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException |
                javax.xml.xpath.XPathExpressionException e) {
            throw new IOException("Unable to read CFBundleExecutable from " + plist, e);
        }
    }

    private void updateLauncher(Path launcher, Path saved, String key, String value) throws IOException {
        var script = Files.readString(launcher);
        // The key must start a line, and group 1 captures everything up to the next quote, which
        // must be followed by a space, a tab or the line end. For exec
        // "$BASEDIR/../Common/binary/a/bin/java" "$@", only Common/binary/a/bin/java is replaced.
        var execPattern = Pattern.compile(
                "^" + Pattern.quote(key) + "([^\"\\r\\n]+)\"(?=[ \\t]|$)",
                Pattern.MULTILINE);
        var exec = execPattern.matcher(script);
        if (!exec.find()) {
            throw new IOException("No bundled Java exec found in " + launcher);
        }
        var updated = script.substring(0, exec.start(1)) + value + script.substring(exec.end(1));
        // Exactly one exec line must match. None or several abort the update before anything on
        // disk is touched.
        if (exec.find()) {
            throw new IOException("Multiple bundled Java exec lines in " + launcher);
        }
        // The exists check comes first because isSameFile may need both files present. Copying the
        // script onto itself would leave no real backup.
        if (Files.exists(saved) && Files.isSameFile(launcher, saved)) {
            throw new IOException("Launcher and backup are the same file: " + launcher);
        }
        Files.createDirectories(saved.toAbsolutePath().getParent());
        // The backup is complete before the script is replaced, so a failed replacement still
        // leaves both the original and its copy.
        Files.copy(launcher, saved, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        replaceLauncher(launcher, saved, updated);
    }

    private void replaceLauncher(Path launcher, Path source, String updated) throws IOException {
        // Staging in the script's own directory keeps the later move on one file system.
        var staged = Files.createTempFile(launcher.getParent(), launcher.getFileName() + ".", ".tmp");
        try {
            // Copying the source first carries its permissions onto the staged file, so the script
            // stays executable. writeString then changes only the content.
            Files.copy(source, staged, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            if (updated != null) {
                Files.writeString(staged, updated);
            }
            // With ATOMIC_MOVE, readers see either the whole old script or the whole new one. If
            // the file system cannot move atomically, the move throws and the staged file is
            // deleted.
            Files.move(staged, launcher, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            deleteAfterFailure(staged, e);
            throw e;
        }
    }

    private void deleteExpiredBackups(Path directory, String launcherName) {
        var backupName = Pattern.compile(
                Pattern.quote(launcherName) + "\\.(\\d{1,18})\\.[^.]*\\.backup");
        var expired = System.currentTimeMillis() - BACKUP_RETENTION.toMillis();
        // The glob pre-filters by name, and the regex then checks the exact shape before any
        // number is parsed.
        try (var files = Files.newDirectoryStream(directory, launcherName + ".*.backup")) {
            for (var file : files) {
                var name = backupName.matcher(file.getFileName().toString());
                if (name.matches() && Long.parseLong(name.group(1)) < expired) {
                    Files.deleteIfExists(file);
                }
            }
        } catch (IOException e) {
            logger.warning("Unable to remove expired launcher backups in " + directory, e);
        }
    }

    private void deleteAfterFailure(Path file, IOException failure) {
        try {
            Files.deleteIfExists(file);
        } catch (IOException cleanup) {
            // A cleanup failure is attached to the original exception instead of replacing it.
            failure.addSuppressed(cleanup);
        }
    }
}
