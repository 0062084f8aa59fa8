/*
 * Tells the workflow error registry that Rest2SgConnector's error is REST2SG code 1, the same code
 * the connector reports when an unexpected exception ends perform.
 */
package com.zendanix.edge.cf.rest2sg.connector;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;

public class Rest2SgConnectorErrorReporter implements IWorkflowServiceErrorReporter {

	private static final int REST2SG001_ERROR_CODE = 1;

	@Override
	public String getError() {
		ErrorCodeFormatter ecf = ErrorCodeFormatterFactory.getRest2SgInstance();
		return ecf.format(REST2SG001_ERROR_CODE);
	}

	@Override
	public Class<?> getServiceClass() {
		return Rest2SgConnector.class;
	}
}
