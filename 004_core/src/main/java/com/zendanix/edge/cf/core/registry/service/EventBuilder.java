package com.zendanix.edge.cf.core.registry.service;

import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.cf.model.element.AddressedEvent;
import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.cf.model.element.EventToken;
import com.zendanix.edge.cf.model.element.ServiceContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/*
 * Event Builder
 * 
 */
public class EventBuilder {
	private IRequest request;
	private IResponse response;
	private Object data;
	private String id;
	/**
	 * A set, so repeated ids collapse and targets accumulate across withTarget calls.
	 */
	private Set<String> targetRedAppIds = new HashSet<>();
	private EventToken token;

	private EventBuilder(String id) {
		this.id = id;
	}

	public static EventBuilder create(String id) {
		return new EventBuilder(id);
	}

	public EventBuilder withRequest(IRequest request) {
		this.request = request;
		return this;
	}

	public EventBuilder withResponse(IResponse response) {
		this.response = response;
		return this;
	}

	public EventBuilder withData(Object data) {
		this.data = data;
		return this;
	}

	/**
	 * configure the event as addresses event by specifying the redApps where the event should be distributed to
	 * 
	 * @param redAppIds
	 *            target red-app Ids
	 * @return this builder instance
	 */
	public EventBuilder withTarget(String... redAppIds) {
		// A null or empty argument leaves the targets unchanged.
		if (redAppIds != null && redAppIds.length > 0) {
			targetRedAppIds.addAll(Arrays.asList(redAppIds));
		}
		return this;
	}

	/**
	 * Set the {@link com.zendanix.edge.cf.model.element.EventToken} to be used on the returned event object.
	 * By default, token is null
	 *
	 * @param token the token to be used on the returned event object
	 * @return this builder instance
	 * @see #build(EventState)
     */
	public EventBuilder withToken(EventToken token) {
		this.token = token;
		return this;
	}

	/**
	 * builds the event
	 * 
	 * @param state
	 *            the event state
	 * @return the built event
	 */
	public Event build(EventState state) {
		// Any target makes this an addressed event, which carries the token. Without targets a
		// plain Event is built and the token is ignored.
		Event evt = targetRedAppIds.isEmpty() ? new Event() : new AddressedEvent(targetRedAppIds, token);

		// A new context is made on each build, so one builder can produce several events, for
		// example both PRE and POST.
		ServiceContext ctx = new ServiceContext();
		ctx.setRequest(request);
		ctx.setResponse(response);
		evt.setContext(ctx);

		evt.setData(data);
		evt.setId(id);
		evt.setState(state);

		return evt;
	}

	/**
	 * builds a pre-event. is equivalent to build(EventState.PRE)
	 * 
	 * @return the built event
	 */
	public Event build() {
		return build(EventState.PRE);
	}


	/**
	 * creates a full copy of this builder
	 * 
	 * @return the copied builder
	 */
	public EventBuilder copy() {
		// Targets go into the copy's own set, so adding targets to one builder leaves the other
		// unchanged. Request, response, data and token are the same object references.
		EventBuilder copy = create(id);
		copy.data = data;
		copy.request = request;
		copy.response = response;
		copy.targetRedAppIds.addAll(targetRedAppIds);
		copy.token = token;
		return copy;
	}
}
