/*
 * Builds a PRE or POST event from an EventBuilder and passes it to ISRWCommunication for
 * distribution. Building does not change the builder, so one builder can produce both the pre and
 * the post event.
 */
package com.zendanix.edge.cf.core.registry.service;

import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.element.Event;

/**
 * Event client
 *
 */
public class EventClient {
	private ISRWCommunication srwCommunication;

	public EventClient(ISRWCommunication srwCommunication) {
		this.srwCommunication = srwCommunication;
	}

	/**
	 * Process Pre Event
	 * 
	 * @param builder
	 */
	public void processPre(EventBuilder builder) {
		Event evt = builder.build(EventState.PRE);
		srwCommunication.process(evt);
	}

	/**
	 * Process Post Event
	 * 
	 * @param builder
	 */
	public void processPost(EventBuilder builder) {
		Event evt = builder.build(EventState.POST);
		srwCommunication.process(evt);
	}
}
