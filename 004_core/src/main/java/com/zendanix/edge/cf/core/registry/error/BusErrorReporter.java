/*
 * Reports errors by formatting error code 0 through the bus formatter, and names SRWRuntime as the
 * service class.
 */
package com.zendanix.edge.cf.core.registry.error;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.SRWRuntime;

public class BusErrorReporter implements IWorkflowServiceErrorReporter {
	
	private static final int BUS000_ERROR_CODE = 0;

	@Override
	public String getError() {
		return ErrorCodeFormatterFactory.getBusInstance().format(BUS000_ERROR_CODE);
	}

	@Override
	public Class<?> getServiceClass() {
		// addGeneralError passes this class to the ContextStatusAdvisor it builds.
		return SRWRuntime.class ;
	}

}
