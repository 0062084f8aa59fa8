/*
 * Holds one response text and its position number, counted from 1; clone builds a new response
 * with both values unchanged.
 */
package com.zendanix.edge.cf.host.data;

import com.zendanix.edge.cf.model.IResponse;

public class HostResponse implements IResponse {

	private String text;
	private int responseNumber;

	public HostResponse(String text, int responseNumber) {
		this.text = text;
		this.responseNumber = responseNumber;
	}

	public HostResponse(String text) {
		// A response given only text counts as the first one, number 1.
		this(text, 1);
	}

	public String getText() {
		return text;
	}


	public boolean isFirstResponse() {
		// True only for number 1, so any other number, including 0 or a negative one, is not
		// first.
		if (this.responseNumber == 1)
			return true;
		return false;
	}


	public int getResponseNumber() {
		return responseNumber;
	}

	@Override
	public HostResponse clone() {		
		return  new HostResponse(text, responseNumber);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "HostResponse [text=" + text + ", responseNumber="
				+ responseNumber + "]";
	}

}
