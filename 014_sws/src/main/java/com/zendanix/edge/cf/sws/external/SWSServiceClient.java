/*
 * Sends SWSRequests to the SWS_CONNECTOR service. Before each send it asks the lock forwarder for
 * a lock held under the calling red app's bundle symbolic name; a positive lock causes the request
 * to be rebuilt with that lock id. After the send, the response handler, SWSContextChangeHandler
 * by default, receives the input and the response before the response is returned. The
 * communication must implement IRedAppOwner, because tryRetrieveLock casts it.
 */
package com.zendanix.edge.cf.sws.external;

import com.zendanix.edge.cf.core.owner.IRedAppOwner;
import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.lock.forwarder.service.ILockForwarderService;
import com.zendanix.edge.cf.model.IServiceDescriptor;
import com.zendanix.edge.cf.sws.Activator;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.data.SWSResponse;
import com.zendanix.edge.cf.sws.handlers.SWSResponseHandler;
import com.zendanix.edge.cf.sws.handlers.impl.SWSContextChangeHandler;

import java.util.Optional;

public class SWSServiceClient extends AbstractServiceClient<SWSRequest, SWSResponse> {

	private final SWSResponseHandler swsResponseHandler;

	public SWSServiceClient(ISRWCommunication communication) {
		this(communication, new SWSContextChangeHandler());
	}

	SWSServiceClient(ISRWCommunication communication, SWSResponseHandler responseHandler) {
		super(communication);
		this.swsResponseHandler = responseHandler;
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		return SWSServices.SWS_CONNECTOR;
	}

	@Override
	public ClientResponse<SWSResponse> send(SWSRequest input) {
		ClientResponse<SWSResponse> rs = handleSend(input);
		// The handler gets the caller's input, not the copy that carries the lock.
		swsResponseHandler.handle(input, rs);
		return rs;
	}

	private ClientResponse<SWSResponse> handleSend(SWSRequest input) {
		Optional<Long> lockOpt = tryRetrieveLock();
		// A lock of zero or less counts as no lock; for example Optional.of(0L) sends the original
		// request unchanged.
		if (lockOpt.isPresent() && lockOpt.get() > 0) {
			return super.send(addLockToRq(input, lockOpt.get()));
		}
		return super.send(input);
	}

	private Optional<Long> tryRetrieveLock() {
		ILockForwarderService lockForwarderService = getLockForwarderService();
		return lockForwarderService.getLock(((IRedAppOwner) getCommunication()).getBundleSymbolicName());
	}

	/**
	 * Copies the action and flag but shares the original payload Document instead of deep-copying
	 * it as clone does.
	 */
	protected SWSRequest addLockToRq(SWSRequest originalRq, Long lock) {
	    SWSRequest extendedRq = new SWSRequest(lock);
		extendedRq.setAction(originalRq.getAction());
		extendedRq.setPayload(originalRq.getPayload());
		extendedRq.setPayloadAsBody(originalRq.isPayloadAsBody());
		return extendedRq;
	}

	protected ILockForwarderService getLockForwarderService() {
		return (ILockForwarderService) Activator.getInstance().getServiceReference(ILockForwarderService.class);
	}
}
