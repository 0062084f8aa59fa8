/*
 * Binds the generic service client to SsoRequest and SsoResponse, hands the communication object
 * to the base class, and names the SSO service it targets.
 */
package com.zendanix.edge.cf.sso.client;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.model.IServiceDescriptor;
import com.zendanix.edge.cf.sso.data.SsoRequest;
import com.zendanix.edge.cf.sso.data.SsoResponse;

public class SsoServiceClient extends AbstractServiceClient<SsoRequest, SsoResponse>{

	/**
	 * The service name in redapp.xml, which the Activator also registers the error reporter under.
	 */
	public static final String SERVICE_NAME = "com.zendanix.edge.cf.sso.SsoService";

	public SsoServiceClient(ISRWCommunication communication) {
		super(communication);
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		// Each call builds a fresh anonymous descriptor whose name is SERVICE_NAME and whose
		// version is null.
		return new IServiceDescriptor() {
			
			@Override
			public String getVersion() {
				return null;
			}
			
			@Override
			public String getName() {
				return SERVICE_NAME;
			}
		};
	}

}
