/*
 * Registers host code 200 as the generic error for SDSConnector with the workflow error registry;
 * SDSConnector reports this code when sending to the host fails.
 */
package com.zendanix.edge.cf.host.sds.service;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;

/**
 * The extended error reporter implementation for {@link SDSConnector}
 */
public class SDSConnectorErrorReporter implements IWorkflowServiceErrorReporter {

    /** error code constant */
    private static final int HOST200_ERROR_CODE = 200;

    @Override
    public String getError() {
        return ErrorCodeFormatterFactory.getHostInstance().format(
                HOST200_ERROR_CODE);
    }

    @Override
    public Class<?> getServiceClass() {
        return SDSConnector.class;
    }
}
