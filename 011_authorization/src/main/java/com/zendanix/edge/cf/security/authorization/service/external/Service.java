/*
 * Descriptors naming the four services of this bundle, each at version "1.0": two that load
 * entries and two that check them.
 */
package com.zendanix.edge.cf.security.authorization.service.external;

import com.zendanix.edge.cf.model.IServiceDescriptor;

public enum Service implements IServiceDescriptor {

    /**
     * AUTHORIZATION_DATA and EVENT_AUTHORIZATION_DATA fill the registries that AUTHORIZATION and
     * EVENT_AUTHORIZATION read.
     */
    AUTHORIZATION_DATA("com.zendanix.edge.cf.security.authorization.AuthorizationData", "1.0"), //$NON-NLS-1$
    AUTHORIZATION("com.zendanix.edge.cf.security.authorization.Authorization", "1.0"), //$NON-NLS-1$
    EVENT_AUTHORIZATION_DATA("com.zendanix.edge.cf.security.authorization.EventAuthorizationData", "1.0"), //$NON-NLS-1$
    EVENT_AUTHORIZATION("com.zendanix.edge.cf.security.authorization.EventAuthorization", "1.0"); //$NON-NLS-1$
    
    private String name;
    private String version;

    private Service(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

}
