/*
 * Response holding a single BillingStatus. Clone builds a new instance with the same status, and
 * the enum value itself is immutable.
 */
package com.zendanix.edge.cf.billing.data;

import com.zendanix.edge.cf.model.IResponse;

public class BillingResponse implements IResponse {

  public static enum BillingStatus {
    SUCCESS,
    FAILURE,
    VALIDATION_ERROR
  }

  private BillingStatus status;

  public BillingResponse(final BillingStatus serviceStatus) {
    this.status = serviceStatus;
  }

  public BillingStatus getServiceStatus() {
    return status;
  }

  @Override
  public BillingResponse clone() {
    return new BillingResponse(status);
  }

}
