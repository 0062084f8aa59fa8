/*
 * Registers host code 100 as the generic error for LockService with the workflow error registry.
 * LockService uses the same code for invalid lock arguments and for unexpected exceptions.
 */
package com.zendanix.edge.cf.host.locking;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;

/**
 * The extended error reporter implementation for {@link LockService}
 */
public class LockServiceErrorReporter implements IWorkflowServiceErrorReporter {

    /** error code constant */
    private static final int HOST100_ERROR_CODE = 100;
    
    @Override
    public String getError() {
        return ErrorCodeFormatterFactory.getHostInstance()
                .format(HOST100_ERROR_CODE);
    }

    @Override
    public Class<?> getServiceClass() {
        return LockService.class;
    }
}
