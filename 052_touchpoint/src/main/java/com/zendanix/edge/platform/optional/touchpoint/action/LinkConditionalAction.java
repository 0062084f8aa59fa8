/*
 * Wraps the p2 native ln action: when force reads as true, it inspects the entry at
 * targetDir/linkName and returns OK untouched if it is already a symbolic link whose stored target
 * equals linkTarget, otherwise deletes it before delegating to LinkAction.execute. Without force,
 * the parameters go straight to the parent action, and each step is logged.
 */
package com.zendanix.edge.platform.optional.touchpoint.action;

import com.zendanix.edge.platform.optional.touchpoint.Activator;
import com.zendanix.edge.platform.optional.touchpoint.TouchpointImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.touchpoint.natives.actions.LinkAction;
import org.osgi.service.log.LogService;

public class LinkConditionalAction extends LinkAction {

    static final String PARAM_FORCE = "force";
    static final String PARAM_TARGET_DIR = "targetDir";
    static final String PARAM_LINK_NAME = "linkName";
    static final String PARAM_LINK_TARGET = "linkTarget";

    private static final String MISSING_PARAM = "The %s parameter was not set in the ln action.";
    private static final String CANNOT_READ_SYMLINK = "Cannot read symbolic link %s.";

    /**
     * Read once while the class initializes, so the Activator must already be started when the p2
     * engine first loads this action.
     */
    private static final LogService LOGGER = Activator.getDefault().getLogService();

    @Override
    public IStatus execute(Map<String, Object> parameters) {
        String forceText = (String) parameters.get(PARAM_FORCE);
        LOGGER.log(LogService.LOG_INFO, "Symlink fix - force: " + forceText);
        // Boolean.valueOf is true only for the text "true" in any letter case; a missing force
        // parameter or any other text gives false and skips straight to the parent action.
        boolean force = Boolean.valueOf(forceText);
        if (force) {
        	 String targetDir = (String) parameters.get(PARAM_TARGET_DIR);
             LOGGER.log(LogService.LOG_INFO, "Symlink fix - targetDir: " + targetDir);
             if (targetDir == null) {
                 // Each missing parameter yields an ERROR status such as "The targetDir parameter
                 // was not set in the ln action."
                 return getErrorStatus(PARAM_TARGET_DIR, MISSING_PARAM, null);
             }
             String linkTarget = (String) parameters.get(PARAM_LINK_TARGET);
             LOGGER.log(LogService.LOG_INFO, "Symlink fix - linkTarget: " + linkTarget);
             if (linkTarget == null) {
                 return getErrorStatus(PARAM_LINK_TARGET, MISSING_PARAM, null);
             }
             String linkName = (String) parameters.get(PARAM_LINK_NAME);
             LOGGER.log(LogService.LOG_INFO, "Symlink fix - linkName: " + linkName);
             if (linkName == null) {
                 return getErrorStatus(PARAM_LINK_NAME, MISSING_PARAM, null);
             }
            
             File linkFile = new File(targetDir, linkName);
             String linkFilePath = linkFile.getAbsolutePath();
             LOGGER.log(LogService.LOG_INFO, "Symlink fix - linkFile (absolute path): " + linkFilePath);
             // isSymbolicLink does not follow the link, so a dangling link still counts; a regular
             // file or directory gives false, leaves existingLinkTargetPath null and therefore
             // always reaches the delete below.
             boolean isSymlink = Files.isSymbolicLink(linkFile.toPath());
             LOGGER.log(LogService.LOG_INFO, "Symlink fix - isSymlink: " + isSymlink);
             Path existingLinkTargetPath = null;
             if (isSymlink) {
                 try {
                     existingLinkTargetPath = Files.readSymbolicLink(linkFile.toPath());
                 } catch (IOException e) {
                     return getErrorStatus(linkFilePath, CANNOT_READ_SYMLINK, e);
                 }
             }
             LOGGER.log(LogService.LOG_INFO, "Symlink fix - existingLinkTargetPath: " + existingLinkTargetPath);
             Path requestedLinkTargetPath = Paths.get(linkTarget);
             LOGGER.log(LogService.LOG_INFO, "Symlink fix - requestedLinkTargetPath: " + requestedLinkTargetPath);
             // Path.equals compares the stored link text with linkTarget without resolving either,
             // so an existing link to "lib/a.so" matches linkTarget "lib/a.so" and returns OK,
             // while one to "./lib/a.so" does not and is recreated.
             boolean isSymlinkCorrect = requestedLinkTargetPath.equals(existingLinkTargetPath);
             if (isSymlinkCorrect) {
                 LOGGER.log(LogService.LOG_INFO, "Existing symlink is already correct. No need to update.");
                 return Status.OK_STATUS;
             }
             LOGGER.log(LogService.LOG_INFO, "Existing file is incorrect. Deleting " + linkFilePath);
             // File.delete removes the link itself rather than what it points to, as well as a
             // plain file or an empty directory.
             linkFile.delete();
        }
        LOGGER.log(LogService.LOG_INFO, "Calling native LinkAction API.");
        return super.execute(parameters);
    }

    /**
     * message holds one %s, filled with the parameter name or, for read failures, the link's
     * absolute path.
     */
    private Status getErrorStatus(String parameter, String message, Throwable throwable) {
        return new Status(IStatus.ERROR, TouchpointImpl.TOUCHPOINT_TYPE_ID, 0, String.format(message, parameter), throwable);
    }
}
