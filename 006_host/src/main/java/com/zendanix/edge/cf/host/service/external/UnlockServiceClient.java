/*
 * Client that sends an UnlockRequest to the same locking service as LockServiceClient and expects
 * a LockResponse, with no lock lookup of its own.
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.LockResponse;
import com.zendanix.edge.cf.host.data.UnlockRequest;
import com.zendanix.edge.cf.model.IServiceDescriptor;

public class UnlockServiceClient extends AbstractServiceClient<UnlockRequest, LockResponse> {

	public UnlockServiceClient(final ISRWCommunication communication) {
		super(communication);
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		return Services.LOCKING;
	}
}
