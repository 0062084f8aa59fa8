/*
 * Gives publishers the listener registry, the active context ID and publishing.
 */
package com.zendanix.edge.platform.core.pubsub;

public interface IPubSubService {
	public IListenerRegistry getListenerRegistry();
	
	public String getActiveContextId();

	public void publish(Message<?> message);
}
