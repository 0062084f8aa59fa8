/*
 * Client that sends an SDSCommand to the SDS connector service and expects an SDSResponse;
 * positive locks are added by HostLockClient before sending.
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.sds.data.SDSCommand;
import com.zendanix.edge.cf.host.sds.data.SDSResponse;
import com.zendanix.edge.cf.model.IServiceDescriptor;

public class SDSServiceClient extends HostLockClient<SDSCommand, SDSResponse> {

	public SDSServiceClient(ISRWCommunication communication) {
		super(communication);
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		return Services.SDS_CONNECTOR;
	}

}
