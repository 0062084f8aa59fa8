/*
 * Checks a String against a regular expression supplied at construction and reports failures with
 * the base class message.
 */
package com.zendanix.edge.platform.core.common.validators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class RegexValidator extends AbstractValidator {

	private String regex;

	public RegexValidator(String fieldName, String errorMessage, String regex) {
		super(fieldName, errorMessage);
		this.regex = regex;
	}

	@Override
	public IStatus validate(Object object) {

		if (!(object instanceof String)) {
			throw new IllegalArgumentException("Parameter must be instance of String");
		}

		// The pattern is compiled on every call. An invalid regex therefore throws
		// PatternSyntaxException here at validation time, not when the validator is constructed.
		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher((String) object);
		// The whole string must match, so with the regex \d+ the input "12" passes but "12a"
		// fails.
		boolean matches = m.matches();
		if (!matches) {
			return ValidationStatus.error(getMessage());
		} else {
			return ValidationStatus.ok();
		}
	}
}
