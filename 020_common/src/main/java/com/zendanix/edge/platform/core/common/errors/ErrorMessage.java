/*
 * Immutable set of three texts for one error, fixed in the constructor and read through getters;
 * nothing is checked, so null values are kept as given.
 */
package com.zendanix.edge.platform.core.common.errors;

/**
 * Text of an error shown by ErrorHandler: the message, its details and the suggested solution.
 */
public class ErrorMessage {

	private final String message;

	private final String details;

	private final String solution;

	public ErrorMessage(String message, String details, String solution) {
		this.message = message;
		this.details = details;
		this.solution = solution;
	}

	public String getMessage() {
		return message;
	}

	public String getDetails() {
		return details;
	}

	public String getSolution() {
		return solution;
	}
}
