/*
 * Sends REST requests to the connector service through the inherited client, after first asking
 * the lock forwarder whether the calling app holds a lock. If a lock id comes back, a fresh
 * request carrying that id and the original fields is sent. Otherwise the caller's request goes
 * out unchanged.
 */
package com.zendanix.edge.cf.rest2sg.external;

import com.zendanix.edge.cf.core.owner.IRedAppOwner;
import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.lock.forwarder.service.ILockForwarderService;
import com.zendanix.edge.cf.model.IServiceDescriptor;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgResponse;
import com.zendanix.edge.cf.rest2sg.internal.Activator;

import java.util.Optional;

public class Rest2SgServiceClient extends AbstractServiceClient<Rest2SgRequest, Rest2SgResponse> {

	public Rest2SgServiceClient(ISRWCommunication communication) {
		super(communication);
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		return Rest2SgService.REST_2SG_CONNECTOR;
	}
	
	@Override
	public ClientResponse<Rest2SgResponse> send(Rest2SgRequest input) {
		// The input object is never modified; when a lock is found, a new request object is built
		// instead.
		Optional<Long> lockOpt = tryRetrieveLock();
		if (lockOpt.isPresent()) {
			return super.send(addLockToRq(input, lockOpt.get()));
		}
		return super.send(input);
	}

	protected Optional<Long> tryRetrieveLock() {
		ILockForwarderService lockForwarderService = getLockForwarderService();
		// The communication object must also implement IRedAppOwner, or this cast throws
		// ClassCastException; its app id is the key for the lock lookup.
		return lockForwarderService.getLock(((IRedAppOwner) getCommunication()).getRedAppId());
	}

	protected Rest2SgRequest addLockToRq(Rest2SgRequest originalRq, Long lock) {
		// Copies each field from the original request, while the lock id comes from the forwarder.
		return new Rest2SgRequest(lock)
				.withAuthTokenType(originalRq.getAuthTokenType())
				.withContentType(originalRq.getContentType())
				.withHeaders(originalRq.getHeaders())
				.withHttpMethod(originalRq.getHttpMethod())
				.withPayload(originalRq.getPayload())
				.withUrl(originalRq.getUrl());
	}

	protected ILockForwarderService getLockForwarderService() {
		return Activator.getInstance().getServiceReference(ILockForwarderService.class);
	}
}
