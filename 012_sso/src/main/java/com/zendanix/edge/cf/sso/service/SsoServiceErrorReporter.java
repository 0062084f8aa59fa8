/*
 * Lets the workflow error registry link SsoService to a fixed error text: code 1 formatted by the
 * SSO formatter, the same code SsoService uses for UNEXPECTED_ERROR.
 */
package com.zendanix.edge.cf.sso.service;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;

public class SsoServiceErrorReporter implements IWorkflowServiceErrorReporter {

	private static final int SSO001_ERROR_CODE = 1;
	
	@Override
	public String getError() {
		return ErrorCodeFormatterFactory.getSsoInstance().format(SSO001_ERROR_CODE);
	}

	@Override
	public Class<?> getServiceClass() {
		return SsoService.class;
	}
}
