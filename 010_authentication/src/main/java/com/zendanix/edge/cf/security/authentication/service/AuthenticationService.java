/*
 * Authenticates a request by comparing the token the context carries with the one registered for
 * its requestor ID. It records success or a formatted authentication error code on the context
 * through ContextStatusAdvisor. A missing or empty ID is rejected before the registry is
 * consulted.
 */
package com.zendanix.edge.cf.security.authentication.service;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.security.authentication.Activator;
import com.zendanix.edge.cf.security.authentication.registry.AuthenticationRegistry;

public class AuthenticationService implements IService {

	private static final int INV_TOKEN_ERROR = 1;
	private static final int NO_ID = 2;
 
	@Override
	public void process(IServiceContext context) {
		// get token and requestor ID from the context
		String id = context.getRequestorId();
		String token = context.getToken();
		
		ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context, this.getClass());
		if (id == null || id.isEmpty()) {
			String code = ErrorCodeFormatterFactory.getAuthenticationInstance().format(NO_ID);
			ctxAdvisor.error(code);
			return;
		}
		
		// check the supplied token against the one registered for the ID
		AuthenticationRegistry registry = Activator.getDefault().getAuthenticationRegistry();
		// Fails both for an ID with no registered entry and for a differing token.
		if (registry.isTokenValid(id, token)) {
			ctxAdvisor.success();
		}
		else {
			String code = ErrorCodeFormatterFactory.getAuthenticationInstance().format(INV_TOKEN_ERROR);
			// The supplied token and the ID are passed as arguments for the error message.
			ctxAdvisor.error(code, new String[] { token, id});
		}
	}

	
	
}
