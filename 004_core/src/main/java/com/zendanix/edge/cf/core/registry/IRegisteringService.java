package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.registry.data.CFBundle;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.ExeContext;
import com.zendanix.edge.cf.model.ResourceExistsException;
import com.zendanix.edge.cf.model.SRWRuntimeException;

/**
 * Defines interface for registering and removing listeners and services. This
 * singleton must be registered in the OSGi framework in order to be used by
 * other components of the Common framework.
 * 
 * 
 */
public interface IRegisteringService {
	
	/**
	 * Allows others to store bundle info objects
	 * 
	 * @param bundleName
	 * @param cfBundle
	 */
	public void putCFBundle(String bundleName, CFBundle cfBundle);

	/**
	 * Allows others to retrieve bundle info objects
	 * 
	 * @param bundleName
	 * @return
	 */
	public CFBundle getCFBundle(String bundleName);

	/**
	 * Allows others to remove bundle info objects
	 * 
	 * @param bundleName
	 */
	public void removeCFBundle(String bundleName);

	/**
	 * Adds a service to the registry.
	 * 
	 * @param serviceName service name
	 * @param actionCode action code
	 * @param context exe context
	 */
	public void registerService(String serviceName, String actionCode, ServiceHolder holder , ExeContext context) throws ResourceExistsException;
	
	/**
	 * Adds a service to the registry.
	 * 
	 * @param serviceName
	 * @param actionCode
	 * @param context
	 * @param overwrite
	 */
	public void registerService(String serviceName, String actionCode, ServiceHolder holder ,  ExeContext context, boolean overwrite) throws ResourceExistsException;

	/**
	 * Registers given listener under the specified name.
	 *
	 * @param listener
	 *            listener
	 */
	public void registerEvent(String name, EventState state, String actionCode, ListenerHolder listener, ExeContext context) throws SRWRuntimeException;

	/**
	 * Removes service from the registry
	 *
	 * @param serviceName service name
	 * @param actionCode  action code
	 * @param context     exe context
	 */
	public void unregisterService(String serviceName, String actionCode, ExeContext context) throws SRWRuntimeException;


	/**
	 * Removes listeners with given name from the registry
	 * 
	 * @param listener
	 */
	public void unregisterEvent(String name, EventState state, String actionCode, ListenerHolder listener, ExeContext context) throws SRWRuntimeException;
}
