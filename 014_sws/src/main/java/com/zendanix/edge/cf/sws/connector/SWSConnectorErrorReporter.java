/*
 * Tells the workflow error reporter registry that SWSConnector's error is the SWS formatter's code
 * 1, the code the connector uses for general send failures.
 */
package com.zendanix.edge.cf.sws.connector;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;

public class SWSConnectorErrorReporter implements IWorkflowServiceErrorReporter {

    private static final int SWS001_ERROR_CODE = 1;

    @Override
    public String getError() {
        return ErrorCodeFormatterFactory.getSWSInstance().format(SWS001_ERROR_CODE);
    }

    @Override
    public Class<?> getServiceClass() {
        return SWSConnector.class;
    }
}
