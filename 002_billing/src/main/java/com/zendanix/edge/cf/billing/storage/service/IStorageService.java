package com.zendanix.edge.cf.billing.storage.service;

import com.zendanix.edge.cf.billing.data.BillingTransaction;

import java.util.Collection;

/**
 * One call takes a whole batch of transactions, with the async choice made per call.
 */
public interface IStorageService {
  /**
   * Marks the list of events received to be processed so the events can be saved in a persistent place or piped to
   * other processing
   * 
   * @return True if was successfully queue the list of events
   */
  boolean store(final Collection<? extends BillingTransaction> billingTransactions, boolean async);
}
