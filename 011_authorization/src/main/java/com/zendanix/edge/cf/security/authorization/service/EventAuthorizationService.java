/*
 * Authorization check against the event registry. It keeps the base validateAction, which returns
 * true, so any entry found succeeds whatever its action codes.
 */
package com.zendanix.edge.cf.security.authorization.service;

import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.security.authorization.Activator;
import com.zendanix.edge.cf.security.authorization.registry.AuthorizationRegistry;

public class EventAuthorizationService extends AbstractAuthorizationService {

    @Override
    protected IError createAuthorizationError(String contextName, String requestorId) {
        String[] params = { contextName, requestorId };
        // A fixed code is used instead of the formatter, and the error names
        // AuthorizationService.class as its source.
        com.zendanix.edge.cf.model.element.error.Error error = new com.zendanix.edge.cf.model.element.error.Error(
                "AUTH002", params, AuthorizationService.class);
        return error;
    }

    @Override
    protected AuthorizationRegistry getRegistry() {
        return Activator.getDefault().getEventAuthorizationRegistry();
    }

}
