/*
 * Two event phases, PRE and POST, each carrying an equal string code.
 */
package com.zendanix.edge.cf.model;

public enum EventState {
	PRE("PRE"),

	POST("POST");

	private String state;

	private EventState(String aState) {
		this.state = aState;
	}

	public String getCode() {
		return this.state;
	}
}
