package com.zendanix.edge.cf.sso.client;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.model.IServiceDescriptor;
import com.zendanix.edge.cf.sso.data.SsoRequest;
import com.zendanix.edge.cf.sso.data.SsoResponse;

public class SsoServiceClient extends AbstractServiceClient<SsoRequest, SsoResponse>{

	public SsoServiceClient(ISRWCommunication communication) {
		super(communication);
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		return new IServiceDescriptor() {
			
			@Override
			public String getVersion() {
				return null;
			}
			
			@Override
			public String getName() {
				// Must equal the service name in redapp.xml and the key the Activator registers the
				// error reporter under.
				return "com.zendanix.edge.cf.sso.SsoService";
			}
		};
	}

}
