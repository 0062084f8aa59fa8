/*
 * Copies launcher arguments recorded in a p2 profile into the launcher file.
 * updateIniFile(monitor) queries the profile for installable units flagged as launcher arguments
 * and asks the VMAction for the file path. It then reads the file into a list of lines and passes
 * each unit's format and value properties to the action's update, which edits that list in place.
 * The file is written back only when some update reports a change. I/O failures are logged as
 * warnings and never propagated.
 */
package com.zendanix.edge.prov2.client.common.launcher;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.common.Activator;
import com.zendanix.edge.prov2.client.common.touchpoint.VMAction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;

public class LauncherArgsManager {
    /**
     * The logger is fetched once, when the class is initialized, and shared by every instance.
     */
    private static ILoggerService logger = Activator.getDefault().getLoggerService();

    private IProfile profile;

    private VMAction action;

    /**
     * Profile units whose property of this name equals the string "true" are treated as launcher
     * arguments.
     */
    private static String LAUNCHER_ARGS_PROPERTY = "com.zendanix.edge.prov2.client.launcher.args";

    public LauncherArgsManager(IProfile profile, VMAction action) {
        this.profile = profile;
        this.action = action;
    }

    public void updateIniFile(IProgressMonitor monitor) {
        // A null profile, or one with no flagged units, leaves the file untouched and never asks
        // the action for a path.
        if (profile != null) {
            Set<IInstallableUnit> profileArgs = readArgsFromProfile(profile, monitor);
            if (!profileArgs.isEmpty()) {
                try {
                    // The action decides which file is edited. If it cannot supply one, the
                    // warning is logged and the profile arguments are dropped for this run.
                    String iniFile = action.getPathForUpdate();

                    updateIniFile(iniFile, profileArgs, monitor);
                } catch (IOException e) {
                    logger.warning("Unable to find the launcher file", e);
                }
            }
        }
    }

    protected void updateIniFile(String iniFile, Set<IInstallableUnit> profileArgs, IProgressMonitor monitor) {
        try {
            Path iniFilePath = Paths.get(iniFile);

            Stream<String> fileArgsStream = Files.lines(iniFilePath);
            List<String> fileArgs = fileArgsStream.collect(Collectors.toList());
            fileArgsStream.close();

            if (fileArgs != null) {
                // The file is rewritten only when at least one argument changed. Lines are joined
                // with the platform separator, without a trailing newline, and encoded in the
                // same UTF-8 charset used to read them.
                if (updateArgs(fileArgs, profileArgs, monitor)) {
                    String content = fileArgs.stream().collect(Collectors.joining(System.lineSeparator()));
                    Files.write(iniFilePath, content.getBytes(StandardCharsets.UTF_8));
                    logger.info(iniFilePath + " has been updated.");
                } else {
                    logger.info(iniFilePath + " has not been updated.");
                }
            }
        } catch (IOException e) {
            logger.warning("Unable to update ini file", e);
        } 
    }

    /**
     * @return whether changes to the provided fileArgs have been made
     */
    protected boolean updateArgs(List<String> fileArgs, Set<IInstallableUnit> profileArgs, IProgressMonitor monitor) {
        // Reduce visits every element, so each unit's update runs even after an earlier one
        // returned true. With a false seed an empty set yields false. For example, with two units
        // where the first returns true and the second false, the result is true and the file is
        // rewritten.
        return profileArgs.stream()
            .map(iu -> action.update(iu.getProperty("format"),
                    iu.getProperty("value"),
                    fileArgs))
            .reduce(false, (x,y) -> x || y);
    }

    private Set<IInstallableUnit> readArgsFromProfile(IProfile profile, IProgressMonitor monitor) {
        // toSet collapses duplicate units, so each flagged unit is applied once.
        return profile.query(QueryUtil.createIUPropertyQuery(LAUNCHER_ARGS_PROPERTY, "true"), monitor).toSet();
    }
}
