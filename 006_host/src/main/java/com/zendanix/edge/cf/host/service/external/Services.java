/*
 * Descriptors of the services that the clients in this package call. Each constant pairs a
 * registry service name with a version, and the two getters return them. Every constant here has
 * version "1.0".
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.model.IServiceDescriptor;

public enum Services implements IServiceDescriptor {

    AGGREGATED_RESPONSE_HOST_CONNECTOR("com.zendanix.edge.cf.host.AggregatedResponseCommunication", "1.0"),
    HOST_CONNECTOR("com.zendanix.edge.cf.host.Communication", "1.0"),
    LOCKING("com.zendanix.edge.cf.host.Locking", "1.0"),
    SDS_CONNECTOR("com.zendanix.edge.cf.host.SDS", "1.0");

    private String name;

    private String version;

    private Services(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

}
