/*
 * Reports one fixed error text for BillingService, formatted from billing code 1, which is the
 * same number as ErrorCode.UNEXPECTED_ERROR.
 */
package com.zendanix.edge.cf.billing.service;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;

public class BillingServiceErrorReporter implements IWorkflowServiceErrorReporter {

  private static final int BILL000_ERROR_CODE = 1;

  @Override
  public String getError() {
    return ErrorCodeFormatterFactory.getBillingInstance().format(BILL000_ERROR_CODE);
  }

  @Override
  public Class<?> getServiceClass() {
    return BillingService.class;
  }

}
