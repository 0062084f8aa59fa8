/*
 * Lookup contract for the connection details kept for a given host name.
 */
package com.zendanix.edge.platform.core.rest.monitor;

public interface IConnectionDetailsService {
	public ConnectionDetails getLastConnectionDetailsForHost(String hostName);
}
