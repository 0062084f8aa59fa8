/*
 * A VMAction whose execute and undo only log a message and return an OK status, so neither running
 * nor undoing it changes any file.
 */
package com.zendanix.edge.prov2.client.common.touchpoint;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ClearVMAction extends VMAction {

    @Override
    public IStatus execute(Map<String, Object> parameters) {
        logger.info("ClearVMAction executing");
        return Status.OK_STATUS;
    }
    
    @Override
    public IStatus undo(Map<String, Object> parameters) {
        logger.info("ClearVMAction undoing");
        return Status.OK_STATUS;
    }
}
