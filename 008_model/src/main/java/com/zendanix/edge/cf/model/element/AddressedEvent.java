/*
 * Event allowed only for ids copied from the constructor's set, and carrying a token; a null set
 * allows no target, whereas the base Event allows every target.
 */
package com.zendanix.edge.cf.model.element;

import java.util.HashSet;
import java.util.Set;

public class AddressedEvent extends Event {
	private Set<String> destinationRedAppIds = new HashSet<>();
	private EventToken token;

	public AddressedEvent(Set<String> redApdIds, EventToken token) {
		if (null != redApdIds) {
			destinationRedAppIds.addAll(redApdIds);
		}
		this.token = token;
	}

	@Override
	public boolean isTargetAllowed(String redAppId) {
		return destinationRedAppIds.contains(redAppId);
	}

	public EventToken getToken() {
		return token;
	}
}
