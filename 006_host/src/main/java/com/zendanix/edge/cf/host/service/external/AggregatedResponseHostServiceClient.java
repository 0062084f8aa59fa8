/*
 * Client that sends a HostCommand to the aggregated response host service and expects an
 * AggregatedHostResponse back; the lock insertion is inherited from HostLockClient.
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.AggregatedHostResponse;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.model.IServiceDescriptor;

public class AggregatedResponseHostServiceClient extends HostLockClient<HostCommand, AggregatedHostResponse> {

    public AggregatedResponseHostServiceClient(ISRWCommunication communication) {
        super(communication);
    }

    @Override
    protected IServiceDescriptor getServiceDescriptor() {
        // The descriptor selects the target service by the name and version held in Services.
        return Services.AGGREGATED_RESPONSE_HOST_CONNECTOR;
    }

}
