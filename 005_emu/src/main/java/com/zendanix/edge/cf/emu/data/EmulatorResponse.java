/*
 * Wrapper for host response text, settable only through its two constructors.
 */
package com.zendanix.edge.cf.emu.data;

public class EmulatorResponse {
	private String response;
	public EmulatorResponse(String response) {
		this.response = response;
	}
	public EmulatorResponse(EmulatorResponse response) {
		this.response = response.getResponse();
	}
	public String getResponse() {
		return response;
	}
}
