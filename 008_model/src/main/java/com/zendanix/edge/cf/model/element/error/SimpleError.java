/*
 * Immutable IError holding code, description and type as given; clone copies the three references
 * into a new instance, and toString prints all three fields.
 */
package com.zendanix.edge.cf.model.element.error;

import com.zendanix.edge.cf.model.IError;

/**
 * An error whose description is given as text, with no lookup in an errors resource, for example
 * the status code and message of an HTTP reply.
 */
public class SimpleError implements IError {

	private String code;
	private String description;
	private String type;

	/**
	 * @param code - code of the error.
	 * @param description - text of the error.
	 * @param type - type of the error.
	 */
	public SimpleError(String code, String description, String type) {
		this.code = code;
		this.description = description;
		this.type = type;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public IError clone() {
		// Returns a new SimpleError rather than this, so the clone is a distinct object with equal
		// field values.
		return new SimpleError(code, description, type);
	}

	@Override
	public String toString() {
		return "SimpleError [code=" + code + ", description=" + description + ", type=" + type + "]";
	}
}
