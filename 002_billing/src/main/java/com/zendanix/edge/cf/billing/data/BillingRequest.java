/*
 * Request wrapper holding one BillingTransaction, set once in the constructor and read back
 * through its getter.
 */
package com.zendanix.edge.cf.billing.data;

import com.zendanix.edge.cf.model.IRequest;

public class BillingRequest implements IRequest {

  private BillingTransaction billingTransaction;

  public BillingRequest(final BillingTransaction billingTransaction) {
    this.billingTransaction = billingTransaction;
  }

  public BillingTransaction getBillingTransaction() {
    return billingTransaction;
  }

  @Override
  public BillingRequest clone() {
    return null;
  }

}
