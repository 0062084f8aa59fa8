/*
 * p2 provisioning action that moves a file or directory from the source parameter to the target
 * parameter, and on undo moves it back by swapping the two keys. Both directions share renameFile,
 * which rejects blank paths, treats a missing source as success, clears any existing target and
 * then moves; failures come back as ERROR statuses under the touchpoint id instead of exceptions.
 */
package com.zendanix.edge.platform.optional.touchpoint.action;

import com.zendanix.edge.platform.optional.touchpoint.Activator;
import com.zendanix.edge.platform.optional.touchpoint.TouchpointImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.osgi.service.log.LogService;

public class RenameFile extends ProvisioningAction {

    private static LogService logger;

    static {
        // Without a started Activator the logger stays null, and every path through execute and
        // undo logs, so the bundle must be active before this class loads.
        if (Activator.getDefault() != null) {
            logger = Activator.getDefault().getLogService();
        }
    }

    @Override
    public IStatus execute(Map<String, Object> parameters) {
        logger.log(LogService.LOG_DEBUG, "RenameFile.execute() entered");
        String source = (String) parameters.get("source");
        String target = (String) parameters.get("target");
        return renameFile(source, target);
    }

    @Override
    public IStatus undo(Map<String, Object> parameters) {
        logger.log(LogService.LOG_DEBUG, "RenameFile.undo() entered");
        // Undo swaps the keys, so an execute that moved a.ini to b.ini is undone by moving b.ini
        // back to a.ini.
        String source = (String) parameters.get("target");
        String target = (String) parameters.get("source");
        return renameFile(source, target);
    }

    private IStatus renameFile(String source, String target) {
        try {
            if (source == null || source.trim().isEmpty()) {
                return getErrorStatus("Mandatory parameter \"source\" is invalid. Current value is: " + source);
            }
            if (target == null || target.trim().isEmpty()) {
                return getErrorStatus("Mandatory parameter \"target\" is invalid. Current value is: " + target);
            }
            File sourceFile = new File(source);
            // A missing source counts as success, so repeating the step, or undoing one that moved
            // nothing, does not fail.
            if (!sourceFile.exists()) {
                logger.log(LogService.LOG_INFO, "Source file not exists. Noting to do, returning OK_STATUS");
                return Status.OK_STATUS;
            }
            File targetFile = new File(target);
            if(targetFile.exists()) {
             // deleteQuietly removes a file or a whole directory tree and returns false instead of
             // throwing; the target must be gone first because the commons-io move methods refuse
             // an existing destination.
             boolean deleted =   FileUtils.deleteQuietly(targetFile);
             if(!deleted) {
                 String message = "target file is in use: " + target + ", it can not be overriden";
                 logger.log(LogService.LOG_WARNING, message);
                 return getErrorStatus(message);
             }
            }
            // Anything that exists but is not a regular file is handed to moveDirectory.
            if (sourceFile.isFile()) {
                FileUtils.moveFile(sourceFile, targetFile);
            } else {
                FileUtils.moveDirectory(sourceFile, targetFile);
            }
            return Status.OK_STATUS;
        } catch (IOException e) {
            String message = "Unexpected IOException occurred during moving file from: " + source + " to: " + target;
            logger.log(LogService.LOG_ERROR, message, e);
            return getErrorStatus(message);
        }
    }

    private static IStatus getErrorStatus(String message) {
        return new Status(IStatus.ERROR, TouchpointImpl.TOUCHPOINT_TYPE_ID, message);
    }
}
