/*
 * Form-body name/value pair with a required name and an optional value.
 */
package com.zendanix.edge.platform.core.rest.entity;

/**
 * A name/value pair of a form body. The value may be null.
 */
public class NameValueParameter {

	private final String name;
	private final String value;

	/**
	 * @throws IllegalArgumentException if the name is null
	 */
	public NameValueParameter(String name, String value) {
		if (name == null) {
			throw new IllegalArgumentException("Name may not be null");
		}
		this.name = name;
		// Null is allowed here; FormEntityTest shows a null value encoded as an empty value, "b=".
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
