/*
 * Mutable response holding one session identifier, null when built with no argument and
 * replaceable through the setter.
 */
package com.zendanix.edge.cf.emu.data.responses;

import com.zendanix.edge.cf.model.IResponse;

/**
 * Response data for the session service.
 * 
 */
public class EmulatorSessionResponse implements IResponse {
	private String sessionId;

	public EmulatorSessionResponse(String sessionIdResponse) {
		this.sessionId = sessionIdResponse;
	}

	public EmulatorSessionResponse() {
		this(null);
	}

	@Override
	public EmulatorSessionResponse clone() {
		// Copies share the immutable id string, so setSessionId on one never affects the other.
		return new EmulatorSessionResponse(this.sessionId);
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionIdResponse) {
		this.sessionId = sessionIdResponse;
	}
}
