/*
 * Service that loads authorization entries from an AuthorizationDataRequest into the event
 * registry, making them visible to EventAuthorizationService.
 */
package com.zendanix.edge.cf.security.authorization.service;

import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.security.authorization.Activator;
import com.zendanix.edge.cf.security.authorization.data.AuthorizationDataRequest;
import com.zendanix.edge.cf.security.authorization.registry.AuthorizationRegistry;

public class EventAuthorizationDataService implements IService {

    @Override
    public void process(IServiceContext context) {
        IRequest request = context.getRequest();
        // Any other request type is ignored: the registry is untouched and no status is set.
        if (request instanceof AuthorizationDataRequest) {
            AuthorizationDataRequest authRequest = (AuthorizationDataRequest) request;
            AuthorizationRegistry authRegistry = Activator.getDefault().getEventAuthorizationRegistry();
            // Merged, not replaced. Existing keys absent from the request remain, and an empty
            // request still ends in SUCCESS.
            authRegistry.addAll(authRequest.getAuthorizationData());
            context.setStatus(ServiceStatus.SUCCESS);
        }
    }

}
