package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.registry.data.Service;
import com.zendanix.edge.cf.model.ExeContext;

/**
 * Factory implemented by components that provide services.
 * 
 *
 */
public interface IServiceFactory {
	
	/**
	 * This method can be used for registering default services which should be 
	 * available in every context.
	 */
	public void registerDefaultServices();
	
	/**
	 * Registers the service in the factory.
	 * 
	 * @param context
	 *            context of the service
	 * @param service
	 */
	public void registerService(ExeContext context, Service service);
	
	/**
	 * Checks if this service is already registered
	 * 
	 * @param actionCode action code of the service
	 * @return true if service already exists, false otherwise.
	 */
	public boolean containsService(String actionCode);
}
