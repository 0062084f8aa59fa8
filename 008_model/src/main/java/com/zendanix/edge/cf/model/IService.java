/*
 * A service runs against the one service context passed to process.
 */
package com.zendanix.edge.cf.model;

public interface IService {
	void process(final IServiceContext serviceContext);
	
}
