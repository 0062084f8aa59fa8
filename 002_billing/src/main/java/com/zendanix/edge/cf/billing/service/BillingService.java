/*
 * Billing service handler that refuses every request. For a ServiceContext it records the
 * deprecation error, logs it as a warning, sets ERROR status and attaches a FAILURE response. The
 * error text comes from a static billing ErrorCodeFormatter, which ErrorCode.getMessage uses to
 * format each code.
 */
package com.zendanix.edge.cf.billing.service;

import com.zendanix.edge.cf.billing.data.BillingResponse;
import com.zendanix.edge.cf.billing.internal.Activator;
import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class BillingService implements IService {
  public static enum ErrorCode {
    BILLING_SERVICE_DEPRECATED(0),
    UNEXPECTED_ERROR(1),
    INCORRECT_REQUEST_TYPE(2),
    MANDATORY_FIELD_NOT_GIVEN(3),
    TEXT_TOO_LONG(4),
    CURRENCY_NOT_SET(5),
    BILLING_TRANSACTION_IS_NULL(6),
    AGENT_INFO_UNAVAILABLE(7),
    COULD_NOT_STORE_TRANSACTION(8);

    int code;

    ErrorCode(int code) {
      this.code = code;
    }

    public String getMessage() {
      // Reads the outer class's static formatter, so calling this first causes BillingService to
      // be initialised.
      return errorCodeFormatter.format(code);
    }

  }

  private static ErrorCodeFormatter errorCodeFormatter = ErrorCodeFormatterFactory.getBillingInstance();

  @Override
  public void process(IServiceContext context) {
    ILoggerService logger = Activator.getLogger();
    // Contexts of any other type are left untouched, with no status or response set.
    if (context instanceof ServiceContext serviceContext) {
      ContextStatusAdvisor advisor = new ContextStatusAdvisor(serviceContext, BillingResponse.class);
      advisor.error(ErrorCode.BILLING_SERVICE_DEPRECATED.getMessage());
      logger.warning(ErrorCode.BILLING_SERVICE_DEPRECATED.getMessage());
      context.setStatus(ServiceStatus.ERROR);
      ((ServiceContext) context).setResponse(new BillingResponse(BillingResponse.BillingStatus.FAILURE));
    }
  }
}
