/*
 * Tells the workflow registry that the error reported for HostConnector is host error code 0, the
 * code HostConnector records when its host exchange throws.
 */
package com.zendanix.edge.cf.host.service;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;

public class HostConnectorErrorReporter implements IWorkflowServiceErrorReporter {

    private static final int HOST000_ERROR_CODE = 0;

    @Override
    public String getError() {
        return ErrorCodeFormatterFactory.getHostInstance().format(HOST000_ERROR_CODE);
    }

    @Override
    public Class<?> getServiceClass() {
        return HostConnector.class;
    }

}
