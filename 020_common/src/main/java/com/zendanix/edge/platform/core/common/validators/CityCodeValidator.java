/*
 * Validates that a String is exactly three letters and can optionally accept the empty string.
 * Failures use the base class message.
 */
package com.zendanix.edge.platform.core.common.validators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class CityCodeValidator extends AbstractValidator {

	private static final String REGEX = "\\p{Alpha}{3}";

	private boolean empty = false;

	public CityCodeValidator(String fieldName, String errorMessage) {
		super(fieldName, errorMessage);
	}

	public CityCodeValidator(String fieldName, String errorMessage, boolean empty) {
		super(fieldName, errorMessage);
		this.empty = empty;
	}

	@Override
	public IStatus validate(Object object) {

		// Non-String input, including null, throws an exception rather than producing an error
		// status.
		if (!(object instanceof String)) {
			throw new IllegalArgumentException("Parameter must be instance of String");
		}

		// With empty set, "" passes. Without it, "" fails the three-letter pattern.
		if (empty && (object == null || object.equals(""))) {
			return ValidationStatus.ok();
		}

		// matches() needs the whole string to fit, so "LON" passes while "LOND" and "LO1" fail.
		Pattern p = Pattern.compile(REGEX);
		Matcher m = p.matcher((String) object);
		boolean matches = m.matches();
		if (!matches) {
			return ValidationStatus.error(getMessage());
		} else {
			return ValidationStatus.ok();
		}
	}
}
