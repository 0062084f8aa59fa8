/*
 * Keeps services in a map keyed by service name and action code, where each key holds a list of
 * elements that pair a ServiceHolder with the ExeContext of the plugin that registered it. The set
 * methods add a new entry or replace the entry owned by the same plugin. Lookups go through
 * getAll, which falls back to shorter action codes and passes the found list through the
 * ShutdownService filter. get and getRegistryElement then take the first element of that filtered
 * list. remove drops a whole key, and only when the caller's plugin owns the first element.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.shutdown.services.ShutdownService;
import com.zendanix.edge.cf.model.ExeContext;
import com.zendanix.edge.cf.model.ResourceExistsException;
import com.zendanix.edge.cf.model.SRWRuntimeException;
import com.zendanix.edge.cf.model.element.error.Error;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {
	
	/**
	 * Used by getAll to filter every list it returns.
	 */
	private ShutdownService shutdownService;
	/**
	 * Each list keeps elements in the order they were added, so the first element is the one get
	 * returns, as long as the filter keeps it.
	 */
	private Map<ServiceDescriptor, List<RegistryElement<ServiceHolder>>> registeredServices = new ConcurrentHashMap<ServiceDescriptor, List<RegistryElement<ServiceHolder>>>();

	public ServiceRegistry(ShutdownService shutdownService) {
		this.shutdownService = shutdownService;
	}

	public synchronized void set(String serviceName, String actionCode, ServiceHolder provider, ExeContext context) throws ResourceExistsException {
		set(serviceName, actionCode, provider, context, false);
	}

	/**
	 * If addMultiple is false, each existing element from the same plugin id gets the new
	 * provider, and a new element is added only if none matched. If addMultiple is true, nothing
	 * is replaced, so a plugin that registers twice ends up with two elements under the same key.
	 */
	public synchronized void set(String serviceName, String actionCode, ServiceHolder provider, ExeContext context, boolean addMultiple) throws ResourceExistsException {
		ServiceDescriptor serviceDescriptor = new ServiceDescriptor(serviceName, actionCode);
		if (registeredServices.containsKey(serviceDescriptor)) {
			
			List<RegistryElement<ServiceHolder>> elements = registeredServices.get(serviceDescriptor);
			boolean added = false;
			for (RegistryElement<ServiceHolder> element : elements) {
				if (element.getContext().getPluginId().equals(context.getPluginId())) {
					if (addMultiple == false) {
						element.setElement(provider);
						added = true;
					}
				}
			}
			if (added == false) {
				RegistryElement<ServiceHolder> element = new RegistryElement<ServiceHolder>();
				element.setContext(context);
				element.setElement(provider);
				registeredServices.get(serviceDescriptor).add(element);
			}
		}
		else {
			RegistryElement<ServiceHolder> element = new RegistryElement<ServiceHolder>();
			element.setContext(context);
			element.setElement(provider);
			// A new key always starts with a one-element list, so the lists this method builds are
			// never empty.
			registeredServices.put(serviceDescriptor, new ArrayList<RegistryElement<ServiceHolder>>());
			registeredServices.get(serviceDescriptor).add(element);
		}		
	}

	public ServiceHolder get(String serviceName, String actionCode) {
		RegistryElement<ServiceHolder> regElement = this.getRegistryElement(serviceName, actionCode);
		if (regElement != null) {
			return regElement.getElement();
		}
		return null;
	}

	/**
	 * Retrieves a service that has been registered against a particular action code. Starts from the specified action code and
	 * removes trailing characters one at a time until a match is found
	 * @param serviceName the name of the service
	 * @param actionCode the action code
	 * @return the first matching registry element, or null
	 */
	public RegistryElement<ServiceHolder> getRegistryElement(String serviceName, String actionCode) {
		RegistryElement<ServiceHolder> result = null;
		List<RegistryElement<ServiceHolder>> all = this.getAll(serviceName, actionCode);
		// A list that the shutdown filter has emptied gives null, the same as a missing key.
		if(all != null && all.size() > 0) {
			result = all.get(0);
		}
		return result;
	}

	/**
	 * Tries the full action code first, then drops one trailing character at a time. For example,
	 * "ABC" tries "ABC", "AB", "A" and then "". It returns the first list it finds, after the
	 * shutdown filter, or null.
	 */
	public List<RegistryElement<ServiceHolder>> getAll(String serviceName, String actionCode) {
		String tempActionCode = actionCode;
		List<RegistryElement<ServiceHolder>> response = null;
		while (tempActionCode != null) {
			ServiceDescriptor serviceDescriptor = new ServiceDescriptor(serviceName, tempActionCode);
			if (registeredServices.containsKey(serviceDescriptor)) {
				getLogger().fine(Messages.bind(Messages.service_located, new Object[]{serviceName, "", tempActionCode}));
				response = registeredServices.get(serviceDescriptor);
				break;
			} else {
				// This check comes after the lookup, so the empty action code is tried once before
				// the loop gives up.
				if (tempActionCode.length() == 0) {
					break;
				}
				tempActionCode = tempActionCode.substring(0, tempActionCode.length() - 1);
	
			}
		}
		if (response == null) {
			
			// When actionCode is null the loop never runs, so this is the only lookup made for a
			// null action code.
			ServiceDescriptor serviceDescriptor = new ServiceDescriptor(serviceName, actionCode);
			if (registeredServices.containsKey(serviceDescriptor)) {
				response = registeredServices.get(serviceDescriptor);
			}
		}
		
		if (response != null) {
			response = shutdownService.filter(response);
		}

		return response;
	}

	
	/**
	 * Does nothing if the key is absent. Only the first element's plugin id is compared. On a
	 * match, the whole list is removed, including elements added by other plugins.
	 */
	public void remove(String serviceName, String actionCode, ExeContext context) {
		ServiceDescriptor serviceDescriptor = new ServiceDescriptor(serviceName, actionCode);
		if (registeredServices.containsKey(serviceDescriptor)) {
			RegistryElement<ServiceHolder> e = registeredServices.get(serviceDescriptor).get(0);
			if (!e.getContext().getPluginId().equals(context.getPluginId())) {
				String[] params = new String[]{serviceDescriptor.getFullName(), context.getPluginId()};
				// BUS004 carries the descriptor's full name and the calling plugin's id.
				Error error = buildError("BUS004", params);
				throw new SRWRuntimeException(error);
			} else {
				registeredServices.remove(serviceDescriptor);
			}
		}
	}
	
	/**
	 * Matches service names by exact equality, not by prefix. The order of the returned codes
	 * follows the map's iteration order.
	 */
	public List<String> getActionCodes(String prefix) {
		List<String> actionCodes = new ArrayList<String>();
		
		for (ServiceDescriptor name : registeredServices.keySet()) {
			if (name.getName().equals(prefix)) {
				actionCodes.add(name.getActionCode());
			}
		}
		
		return actionCodes;
	}

	/**
	 * Looked up from the Activator on every call rather than held in a field.
	 */
	protected ILoggerService getLogger() {
		return (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
	}

	protected Error buildError(String code, String[] parameters) {
		return new Error(code, parameters, ServiceRegistry.class);
	}

}
