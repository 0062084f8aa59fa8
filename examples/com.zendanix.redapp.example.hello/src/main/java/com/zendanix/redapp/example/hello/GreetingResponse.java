/*
 * Holds the greeting text GreetingService builds and GreetingHandler.greet reads; clone makes a
 * new response with the same text.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.model.IResponse;

/**
 * Answer of the greeting service.
 */
public class GreetingResponse implements IResponse {

	private String text;

	public GreetingResponse(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public GreetingResponse clone() {
		return new GreetingResponse(text);
	}
}
