/*
 * Key of id, action code and state used by the event registry's map. equals and hashCode cover all
 * three fields, so a descriptor built for a lookup matches the one built when storing.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.model.EventState;

/**
 * Represents the object to which event listeners are matched.
 *
 */
public class EventDescriptor {
	private String id;

	private String actionCode;

	private EventState state;

	public EventDescriptor(String id, String actionCode, EventState state) {
		this.id = id;
		this.state = state;
		this.actionCode = actionCode;
		// An empty action code is stored as null, so "" and null name the same key: the one for
		// listeners registered without an action code.
		if("".equals(actionCode)) {
			this.actionCode = null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((actionCode == null) ? 0 : actionCode.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj)
			result = true;
		else if (obj instanceof EventDescriptor) {
			final EventDescriptor other = (EventDescriptor) obj;
			// State is compared by identity, while the strings use equals. A null id or action
			// code equals only another null.
			result =
					(actionCode == null ? other.actionCode == null : actionCode.equals(other.actionCode))
					&& (id == null ? other.id == null : id.equals(other.id))
					&& state == other.state;
		}
		return result;
	}

	public String getId() {
		return id;
	}

	public String getActionCode() {
		return actionCode;
	}

	public EventState getState() {
		return state;
	}
}
