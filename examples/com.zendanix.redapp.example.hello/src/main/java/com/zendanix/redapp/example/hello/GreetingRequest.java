/*
 * Request carrying the name to greet, which GreetingService reads through getName; clone builds a
 * new request with the same name.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.model.IRequest;

/**
 * Request of the greeting service: whom to greet.
 */
public class GreetingRequest implements IRequest {

	private String name;

	public GreetingRequest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public GreetingRequest clone() {
		return new GreetingRequest(name);
	}
}
