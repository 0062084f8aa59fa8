package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.registry.data.EventListener;
import com.zendanix.edge.cf.model.ExeContext;

public interface IListenerFactory {
	
	/**
	 * Creates the listener the event describes and registers it for the context.
	 */
	public void registerEventListener(ExeContext context,EventListener event);
	
	/**
	 * This method can be used for registering default listeners scoped to a  
	 * specific context.
	 */
	public void registerDefaultListners();
}
