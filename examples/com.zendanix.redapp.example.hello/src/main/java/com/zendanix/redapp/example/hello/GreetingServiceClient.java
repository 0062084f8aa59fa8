/*
 * Typed client of the greeting service: AbstractServiceClient does the sending and wraps the
 * answer in a ClientResponse, and this class only supplies the descriptor that names the target.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.model.CommonServiceDescriptor;
import com.zendanix.edge.cf.model.IServiceDescriptor;

/**
 * Sends greeting requests to the greeting service through the Communication Framework.
 */
public class GreetingServiceClient extends AbstractServiceClient<GreetingRequest, GreetingResponse> {

	/** Name of the greeting service in /redapp.xml */
	public static final String GREETING = "com.zendanix.redapp.example.hello.Greeting"; //$NON-NLS-1$

	public GreetingServiceClient(ISRWCommunication communication) {
		super(communication);
	}

	@Override
	protected IServiceDescriptor getServiceDescriptor() {
		// A new descriptor per call, naming the service by the same string it is registered under.
		return new CommonServiceDescriptor(GREETING);
	}
}
