/*
 * A service that can additionally be given a forwarding Target.
 */
package com.zendanix.edge.cf.model;

public interface IForwardingService extends IService {
	void setTarget(final IForwardingEventListener.Target target);
}
