/*
 * Declares how to set and read a proxy, look one up for a given URL, and supply hosts as one
 * string.
 */
package com.zendanix.edge.platform.core.config.mapping;

import java.net.Proxy;
import java.net.URL;

/**
 * Interface for a proxy configuration service.
 *
 */
public interface IProxyMappingService {

     void setProxyObject(final Proxy proxy);
     Proxy getProxyObject();
     Proxy getProxyObject(URL url);
     void setNonProxyHosts(final String hosts);
}
