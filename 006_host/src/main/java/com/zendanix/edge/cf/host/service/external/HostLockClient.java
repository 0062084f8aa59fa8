/*
 * Client base that adds lock data to outgoing requests. On each send it asks the lock forwarder
 * service for a lock keyed by the calling bundle's symbolic name. When the lock is present and
 * positive, the request is rebuilt with that lock and passed to AbstractServiceClient.send.
 * Otherwise the input is sent unchanged. Rebuilding is done for HostCommand and SDSCommand inputs.
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.core.owner.IRedAppOwner;
import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.host.data.LockUnlockRequest;
import com.zendanix.edge.cf.host.internal.Activator;
import com.zendanix.edge.cf.host.sds.data.SDSCommand;
import com.zendanix.edge.cf.lock.forwarder.service.ILockForwarderService;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;

import java.util.Optional;

public abstract class HostLockClient<RQ extends IRequest, RS extends IResponse> extends AbstractServiceClient<RQ, RS> {

    public HostLockClient(ISRWCommunication communication) {
        super(communication);
    }

    @Override
    public ClientResponse<RS> send(RQ input) {

        Optional<Long> lockOpt = tryRetrieveLock();

        // A lock of zero or below counts as no lock; for example, a lock of 0 sends the original
        // input as it is.
        if (lockOpt.isPresent() && lockOpt.get() > 0) {
            // The unchecked cast works because the rebuilt request has the same class as the input
            // for both HostCommand and SDSCommand.
            RQ requestWithLock = (RQ) addLockToRq(input, lockOpt.get());
            return super.send(requestWithLock);
        }

        return super.send(input);
    }

    protected Optional<Long> tryRetrieveLock() {

        ILockForwarderService lockForwarderService = getLockForwarderService();

        // The communication object must also implement IRedAppOwner, because its bundle symbolic
        // name is the key for the lock lookup.
        return lockForwarderService.getLock(((IRedAppOwner) getCommunication()).getBundleSymbolicName());
    }

    protected LockUnlockRequest addLockToRq(RQ input, Long lock) {
        // Any input that is not a HostCommand is cast to SDSCommand. The copy keeps the
        // application id, subset id, action code and download action and adds the lock.
        if (input instanceof HostCommand) {
            return new HostCommand(lock, ((HostCommand) input).getText());
        } else {
            SDSCommand orginalRq = (SDSCommand) input;
            SDSCommand newRqWithLockData = new SDSCommand(orginalRq.getApplicationId(), orginalRq.getSubsetId(),
                    orginalRq.getActionCode(), lock);
            newRqWithLockData.setDownloadAction(orginalRq.getDownloadAction());
            return newRqWithLockData;
        }

    }

    protected ILockForwarderService getLockForwarderService() {
        // The lock forwarder service is looked up from the activator on every call.
        return (ILockForwarderService) Activator.getDefault().getServiceReference(ILockForwarderService.class);
    }

}
