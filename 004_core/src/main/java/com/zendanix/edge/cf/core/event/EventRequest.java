/*
 * Holds the event that an event-posting context hands to its listeners, and copies it on clone.
 */
package com.zendanix.edge.cf.core.event;

import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IRequest;

/**
 * The request of an event-posting context: the event to hand to the listeners.
 */
public class EventRequest implements IRequest {

	private IEvent event;

	public IEvent getEvent() {
		return event;
	}

	public void setEvent(IEvent event) {
		this.event = event;
	}

	@Override
	public EventRequest clone() {
		EventRequest request = new EventRequest();
		if (event != null) {
			request.setEvent(event.clone());
		}
		return request;
	}
}
