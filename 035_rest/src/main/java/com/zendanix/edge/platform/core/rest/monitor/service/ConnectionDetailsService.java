/*
 * Stores ConnectionDetails per host name in a SizeLimitedCache built with the argument 100.
 * addConnectionDetailsForHost builds a record and writes it under the host name, and
 * getLastConnectionDetailsForHost reads by the same key.
 */
package com.zendanix.edge.platform.core.rest.monitor.service;

import com.zendanix.edge.platform.core.rest.monitor.ConnectionDetails;
import com.zendanix.edge.platform.core.rest.monitor.IConnectionDetailsService;
import com.zendanix.edge.platform.core.rest.util.SizeLimitedCache;

public class ConnectionDetailsService implements IConnectionDetailsService{
	private SizeLimitedCache<String, ConnectionDetails>connectionDetailsCache = new SizeLimitedCache<String, ConnectionDetails>(100);

	@Override
	public ConnectionDetails getLastConnectionDetailsForHost(String hostName) {
		return connectionDetailsCache.readValueByKey(hostName);
	}
	
	public void addConnectionDetailsForHost(String hostName,int respCode,long startTime,long endtime,boolean exceptionOccured){
		// The int response code widens to the long field of ConnectionDetails. What happens on a
		// repeated host name or a full cache is decided by SizeLimitedCache.
		ConnectionDetails connectionDetails = new ConnectionDetails(respCode, startTime,endtime,exceptionOccured);
		connectionDetailsCache.saveKeyValue(hostName, connectionDetails);
	}
}
