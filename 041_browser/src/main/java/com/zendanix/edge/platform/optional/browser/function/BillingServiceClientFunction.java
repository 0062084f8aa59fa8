/*
 * Maps the page's three string arguments onto a BillingTransaction, wraps it in a BillingRequest
 * and sends it with a BillingServiceClient. The client response then goes back to the page as JSON
 * through the base function.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.billing.client.BillingServiceClient;
import com.zendanix.edge.cf.billing.data.BillingRequest;
import com.zendanix.edge.cf.billing.data.BillingResponse;
import com.zendanix.edge.cf.billing.data.BillingTransaction;
import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "storeBillingTxn": (transactionId, eventName, component).
 */
public class BillingServiceClientFunction extends AbstractServiceClientFunction<BillingRequest, BillingResponse> {

	public BillingServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("storeBillingTxn", browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<BillingRequest, BillingResponse> getClient(ISRWCommunication communication) {
		return new BillingServiceClient(communication);
	}

	@Override
	protected BillingRequest createRequest(Object[] args) {
		BillingTransaction transaction = new BillingTransaction();
		transaction.setTransactionId((String) args[0]);
		transaction.setEventName((String) args[1]);
		transaction.setComponent((String) args[2]);
		return new BillingRequest(transaction);
	}
}
