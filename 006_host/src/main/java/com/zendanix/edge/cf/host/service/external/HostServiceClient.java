/*
 * Client that sends a HostCommand to the host connector service and expects a HostResponse;
 * positive locks are added by HostLockClient before sending.
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.host.data.HostResponse;
import com.zendanix.edge.cf.model.IServiceDescriptor;

public class HostServiceClient extends HostLockClient<HostCommand, HostResponse> {

    public HostServiceClient(ISRWCommunication communication) {
        super(communication);
    }

    @Override
    protected IServiceDescriptor getServiceDescriptor() {
        return Services.HOST_CONNECTOR;
    }

}
