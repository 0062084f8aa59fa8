/*
 * Copies the ID and token carried by an AuthenticationDataRequest into the activator's shared
 * registry and marks the context successful. Any other request type leaves the context untouched.
 * Entries written here are what AuthenticationService later checks supplied tokens against.
 */
package com.zendanix.edge.cf.security.authentication.service;

import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.security.authentication.Activator;
import com.zendanix.edge.cf.security.authentication.data.AuthenticationDataRequest;
import com.zendanix.edge.cf.security.authentication.registry.AuthenticationRegistry;

public class AuthenticationDataService implements IService {

	@Override
	public void process(IServiceContext context) {
		// retrieve the request from the context
		IRequest request =  context.getRequest();
		if (request instanceof AuthenticationDataRequest) {
			AuthenticationDataRequest authentationRequest = (AuthenticationDataRequest)request;
			// store authentication data to the registry
			AuthenticationRegistry registry = Activator.getDefault().getAuthenticationRegistry();
			registry.add(authentationRequest.getId(), authentationRequest.getToken());			
			// set status
			context.setStatus(ServiceStatus.SUCCESS);
		}
		
	}

}
