/*
 * Mutable IEvent filled through setters; getState reports PRE until a state is set, and clone
 * produces a partly deep copy.
 */
package com.zendanix.edge.cf.model.element;

import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IServiceContext;

import java.util.Date;

public class Event implements IEvent {
	private String source;
	private String id;
	private Date time;
	private Object data;
	private IServiceContext context;
	private EventState state;
	private String authKey;

	@Override
	public EventState getState() {
		// An unset state reads as PRE, so a fresh event reports the pre phase.
		if (state == null) {
			return EventState.PRE;
		}

		return state;
	}

	public void setState(EventState state) {
		this.state = state;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setContext(IServiceContext context) {
		this.context = context;
	}

	@Override
	public String getSource() {
		return this.source;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public Date getTime() {
		return this.time;
	}

	@Override
	public IServiceContext getContext() {
		return this.context;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public Object getData() {
		return data;
	}

    @Override
    public IEvent clone() {
        // Time and context are copied deeply but the data object is shared and authKey is not
        // copied, so the clone's authKey is null; the copy is always a plain Event, even when
        // cloned from AddressedEvent.
        Event event = new Event();
        event.setId(this.id);
        event.setSource(this.source);
        event.setData(this.data);
        if (this.time != null) {
        	event.setTime((Date) this.time.clone());
        }
        if (this.context != null) {
        	event.setContext(this.context.clone());
        }
        if (this.state != null) {
        	event.setState(this.state);
        }
        return event;
    }

	@Override
	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	/**
	 * Base events accept every target; AddressedEvent overrides this to restrict them.
	 */
	public boolean isTargetAllowed(String redAppId) {
		return true;
	}
}
