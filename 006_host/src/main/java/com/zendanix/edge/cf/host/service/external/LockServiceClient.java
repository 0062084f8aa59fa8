/*
 * Client that sends a LockRequest to the locking service and expects a LockResponse. It extends
 * AbstractServiceClient directly, so no lock is added to the request.
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.LockRequest;
import com.zendanix.edge.cf.host.data.LockResponse;
import com.zendanix.edge.cf.model.IServiceDescriptor;

public class LockServiceClient extends AbstractServiceClient<LockRequest, LockResponse> {

	public LockServiceClient(final ISRWCommunication communication) {
		super(communication);
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		// The same descriptor is used by UnlockServiceClient, so locking and unlocking go to one
		// service.
		return Services.LOCKING;
	}

}
