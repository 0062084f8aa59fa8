/*
 * Client-side proxy for the billing service. It hands the communication channel to
 * AbstractServiceClient and picks the target service through the descriptor it supplies. It sends
 * BillingRequest objects and expects BillingResponse results.
 */
package com.zendanix.edge.cf.billing.client;

import com.zendanix.edge.cf.billing.data.BillingRequest;
import com.zendanix.edge.cf.billing.data.BillingResponse;
import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.model.IServiceDescriptor;

/**
 * Proxy part of the Billing service.
 * <p>
 * Notes:
 * <li>Accepts BillingRequest requests</li>
 * <li>Returns BillingResponse results</li>
 */
public class BillingServiceClient extends AbstractServiceClient<BillingRequest, BillingResponse> {

  public BillingServiceClient(final ISRWCommunication communication) {
    super(communication);
  }

  @Override
  protected IServiceDescriptor getServiceDescriptor() {
    // A new descriptor is built on each call. It names the target by BillingService's fully
    // qualified class name and gives no version.
    return new IServiceDescriptor() {

      @Override
      public String getVersion() {
        return null;
      }

      @Override
      public String getName() {
        return "com.zendanix.edge.cf.billing.BillingService";
      }

    };
  }

}
