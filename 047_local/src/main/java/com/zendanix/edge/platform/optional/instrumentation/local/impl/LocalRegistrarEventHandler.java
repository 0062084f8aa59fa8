/*
 * Turns incoming instrumentation events into LocalEvent records and passes them to the event
 * container, which it looks up through the plugin activator on each call.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.impl;

import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.local.Activator;
import com.zendanix.edge.platform.optional.instrumentation.local.IEventContainer;
import com.zendanix.edge.platform.optional.instrumentation.local.LocalEvent;

import java.time.ZonedDateTime;
import java.util.Map;

public class LocalRegistrarEventHandler implements IBAInstrumenationEventHandler {

	@Override
	public void handleEvent(EventTypes eventType, Map<String, Object> parameters, String source) {
		// Stamps the event with the current time in the system default time zone.
		handleEvent(eventType, parameters, source, ZonedDateTime.now());
	}
	
	@Override
	public void handleEvent(EventTypes eventType, Map<String, Object> parameters, String source, ZonedDateTime eventTime) {
		LocalEvent event = new LocalEvent();
		event.setEventType(eventType);
		event.setParameters(parameters);
		event.setSource(source);
		event.setEventTime(eventTime);

		// Looks the container up on every event, so no reference to it is held between events.
		getEventContainer().add(event);
	}

	protected IEventContainer getEventContainer() {
		Activator activator = Activator.getDefault();
		// Casts the service lookup result, so whatever is registered under IEventContainer must
		// implement that interface.
		IEventContainer container = (IEventContainer) activator.getServiceReference(IEventContainer.class);
		return container;
	}
}
