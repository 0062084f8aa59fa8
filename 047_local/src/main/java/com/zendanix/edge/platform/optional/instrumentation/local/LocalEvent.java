/*
 * A serializable record of one instrumentation event, holding its type, parameter map, source and
 * timestamp. Equality and hashing cover all four fields and treat null fields as equal to each
 * other, so events can be collected in hash sets when read back from disk.
 */
package com.zendanix.edge.platform.optional.instrumentation.local;

import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Map;

public class LocalEvent implements Serializable {
	private static final long serialVersionUID = -5000643574566157605L;

	private EventTypes eventType;
	private Map<String, Object> parameters;
	private String source;
	private ZonedDateTime eventTime;

	/**
	 * Restores the fields with default deserialization only, so no checks run on the restored
	 * values.
	 */
	private final void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		inputStream.defaultReadObject();
	}

	public EventTypes getEventType() {
		return eventType;
	}

	public void setEventType(EventTypes eventType) {
		this.eventType = eventType;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ZonedDateTime getEventTime() {
		return eventTime;
	}

	public void setEventTime(ZonedDateTime eventTime) {
		this.eventTime = eventTime;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof LocalEvent)) {
			return false;
		}
		LocalEvent other = (LocalEvent) obj;
		EventTypes type = other.getEventType();
		// Each field matches when both sides are null or both are equal, and the results are
		// combined with &=. Because instanceof is used, an instance of a subclass can compare
		// equal to a plain LocalEvent.
		boolean eq = eventType == null && type == null || eventType != null && eventType.equals(type);
		Map<String, Object> params = other.getParameters();
		eq &= parameters == null && params == null || parameters != null && parameters.equals(params);
		String src = other.getSource();
		eq &= source == null && src == null || source != null && source.equals(src);
		ZonedDateTime time = other.getEventTime();
		eq &= eventTime == null && time == null || eventTime != null && eventTime.equals(time);
		return eq;
	}

	@Override
	public int hashCode() {
		// Adds up the field hashes, with null counting as zero, so two events that are equal under
		// equals always get the same hash.
		int hash = 0;
		hash += eventType != null ? eventType.hashCode() : 0;
		hash += parameters != null ? parameters.hashCode() : 0;
		hash += source != null ? source.hashCode() : 0;
		hash += eventTime != null ? eventTime.hashCode() : 0;
		return hash;
	}

	@Override
	public String toString() {
		// Leaves out the parameter map and shows only the type label, time and source.
		return eventType.getLabel() + "[time: " + eventTime + "] [source: " + source + "]";
	}
}
