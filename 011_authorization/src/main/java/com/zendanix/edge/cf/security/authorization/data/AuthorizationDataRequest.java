/*
 * Request that carries a batch of authorization entries, keyed by red app and service, which the
 * data services merge into a registry.
 */
package com.zendanix.edge.cf.security.authorization.data;

import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationData;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationKey;

import java.util.HashMap;
import java.util.Map;

public class AuthorizationDataRequest implements IRequest {

    private Map<AuthorizationKey, AuthorizationData> authorizationData;

    public AuthorizationDataRequest(Map<AuthorizationKey, AuthorizationData> authorizationData) {
        // The caller's map is kept as given, so later changes to that map show through this
        // request.
        this.authorizationData = authorizationData;
    }

    public Map<AuthorizationKey, AuthorizationData> getAuthorizationData() {
        return authorizationData;
    }

    @Override
    public AuthorizationDataRequest clone() {
        // Shallow copy: the map is new but holds the same key and data objects, so changing an
        // entry's actions affects both requests.
        Map<AuthorizationKey, AuthorizationData> dataCopy = new HashMap<>();
        dataCopy.putAll(this.authorizationData);
        AuthorizationDataRequest result = new AuthorizationDataRequest(dataCopy);
        return result;
    }

}
