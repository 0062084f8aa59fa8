package com.zendanix.edge.platform.core.common.validators;

import org.eclipse.core.databinding.validation.IValidator;

/**
 * Abstract base validator class
 *
 */
public abstract class AbstractValidator implements IValidator {

	private String fieldName;

	private String errorMessage;

	/**
	 * @param fieldName
	 *            Name of the validated field, prepended to the error message
	 *            if set.
	 * @param errorMessage
	 *            Message when the check failed.
	 */
	public AbstractValidator(String fieldName, String errorMessage) {
		// fieldName may be null, in which case the message is used alone.
		this.fieldName = fieldName;
		this.errorMessage = errorMessage;
	}

	/**
	 * Get the error message, prefixed with the field name if set.
	 */
	public String getMessage() {

		String result;

		// For example, "Date" with "is invalid" gives "Date is invalid".
		if (fieldName != null) {
			result = fieldName + " " + errorMessage;
		} else {
			result = errorMessage;
		}

		return result;
	}
}
