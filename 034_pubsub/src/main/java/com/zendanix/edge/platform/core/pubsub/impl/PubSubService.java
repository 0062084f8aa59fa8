/*
 * Holds one listener registry for the service's lifetime, hands publishing to it and reads the
 * active context from the shared context handler.
 */
package com.zendanix.edge.platform.core.pubsub.impl;

import com.zendanix.edge.platform.core.pubsub.IListenerRegistry;
import com.zendanix.edge.platform.core.pubsub.IPubSubService;
import com.zendanix.edge.platform.core.pubsub.Message;
import com.zendanix.edge.platform.core.pubsub.impl.context.PubSubContextHandler;

public class PubSubService implements IPubSubService {
	
	private IListenerRegistry listenerRegistry;
	
	public PubSubService() {
		this.listenerRegistry = new ListenerRegistry();
	}

	public IListenerRegistry getListenerRegistry() {
		return listenerRegistry;
	}

	public String getActiveContextId() {
		return PubSubContextHandler.getInstance().getActiveContextId();
	}
	

	/**
	 * The cast reaches publish, which the registry interface lacks; it holds because the
	 * constructor installs a ListenerRegistry.
	 */
	@Override
	public void publish(Message<?> message) {
		((ListenerRegistry)getListenerRegistry()).publish(message);
	}
}
