/*
 * Stores event listeners per EventDescriptor, each with the execution context of the plugin that
 * registered it. set, get and remove treat a null state as POST. get returns listeners registered
 * without an action code, plus those registered for the requested code or any prefix of it. It
 * then passes the combined list through the shutdown service's filter. Duplicate checks and
 * removals compare both the plugin id and the ListenerHolder, and holders are equal by listener
 * class name.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.shutdown.services.ShutdownService;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.ExeContext;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventRegistry {
	private static EventState DEFAULT_STATE = EventState.POST;
	
	/**
	 * Each list is created inside set and is then changed in place by set and remove.
	 */
	private Map<EventDescriptor, List<RegistryElement<ListenerHolder>>> registeredEvents;
	private ShutdownService shutdownService;

	public EventRegistry(ShutdownService shutdownService) {
		this.registeredEvents = new ConcurrentHashMap<>();
		this.shutdownService = shutdownService;
	}

	public synchronized void set(String eventId, EventState state, String actionCode, ListenerHolder listener,
			ExeContext context) {
		if (state == null) {
			state = DEFAULT_STATE;
		}
	
		EventDescriptor eventDescriptor = new EventDescriptor(eventId, actionCode, state);
	
		List<RegistryElement<ListenerHolder>> eventListeners = registeredEvents.get(eventDescriptor);
		// The first listener for a descriptor creates its list; later ones are appended to it.
		if(eventListeners == null){
			eventListeners = new ArrayList<>();
			registeredEvents.put(eventDescriptor, eventListeners);
		}
		// The same listener class from the same plugin id is refused with a warning. The same
		// class from another plugin is kept as a separate element.
		if(!listenerAlreadyRegistered(eventListeners, context.getPluginId(), listener)) {
			RegistryElement<ListenerHolder> element = new RegistryElement<>();
			element.setContext(context);
			element.setElement(listener);
			eventListeners.add(element );
		}else {
			String message = Messages.listener_already_registered;
			getLogger().warning(Messages.bind(message, new Object[]{eventId, state, context.getPluginId()}));
		}
	}

	public List<RegistryElement<ListenerHolder>> get(String eventId, EventState state, String actionCode) {

		if (state == null) {
			state = DEFAULT_STATE;
		}

		List<RegistryElement<ListenerHolder>> results = new ArrayList<>();

		// Listeners stored without an action code apply to every action code of this event and
		// state.
		EventDescriptor eventDescriptor = new EventDescriptor(eventId, null, state);
		if (registeredEvents.containsKey(eventDescriptor)) {
			results.addAll(registeredEvents.get(eventDescriptor));
		}

		// Example: listeners are stored under codes null, "AB" and "ABD". Asking for "ABC" returns
		// the null-code and "AB" listeners but not the "ABD" ones.
		if (actionCode != null) {
			results.addAll(getListenersForActionCode(eventId, state, actionCode));
		}

		return shutdownService.filter(results);
	}

	/**
	 * Only the exact descriptor's list is searched, so prefixes are not considered. Elements with
	 * a null context are skipped. Nothing is removed or logged when the caller's plugin id is null
	 * or no list exists.
	 */
	public void remove(String eventId, EventState state, String actionCode, ListenerHolder listener, ExeContext context) {
		if (state == null) {
			state = DEFAULT_STATE;
		}
		List<RegistryElement<ListenerHolder>> result = registeredEvents.get(new EventDescriptor(eventId, actionCode, state));
		
		if (context.getPluginId() != null &&result != null) {
			
			boolean listenerFound = false;
			// The loop runs over a copy, so matches can be removed from the live list without
			// disturbing it.
			List<RegistryElement<ListenerHolder>> copy = new ArrayList<>();
			copy.addAll(result);
			for(RegistryElement<ListenerHolder> element : copy) {
				ExeContext exeContext = element.getContext();
				if(exeContext!= null && exeContext.getPluginId().equals(context.getPluginId()) && listener.equals(element.getElement())) {
					result.remove(element);
					listenerFound = true;
				}
			}
			if(!listenerFound) {
				String message = Messages.listener_not_found;
				getLogger().warning(
						Messages.bind(message, new Object[]{eventId, state}));
			}
		}
	}

	protected ILoggerService getLogger() {
		return ((ILoggerService) Activator.getDefault()
				.getServiceReference(ILoggerService.class));
	}
	
	/**
	 * Stops at the first element whose listener equals toCheck and whose plugin id equals
	 * pluginId.
	 */
	private boolean listenerAlreadyRegistered(List<RegistryElement<ListenerHolder>> eventListeners, String pluginId, ListenerHolder toCheck) {
		boolean registered = false;
		for(RegistryElement<ListenerHolder> listenerElement : eventListeners) {
			ListenerHolder currentListener = listenerElement.getElement();
			String currentPluginID = listenerElement.getContext().getPluginId();
			if(currentListener.equals(toCheck) && currentPluginID.equals(pluginId)){
				registered = true;
				break;
			}
		}
		return registered;
	}
	
	private List<RegistryElement<ListenerHolder>> getListenersForActionCode(String eventId, EventState state,
			String actionCode) {

		List<RegistryElement<ListenerHolder>> results = new ArrayList<>();
		String tempActionCode = actionCode;
		// Collects listeners for the action code and for each of its shorter prefixes
		while (tempActionCode != null && tempActionCode.length() > 0) {
			EventDescriptor eventDescriptor = new EventDescriptor(eventId, tempActionCode, state);
			if (registeredEvents.containsKey(eventDescriptor)) {
				results.addAll(registeredEvents.get(eventDescriptor));
			}
			tempActionCode = tempActionCode.substring(0, tempActionCode.length() - 1);
		}
		return results;
	}
}
