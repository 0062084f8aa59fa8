/*
 * Validates that a String is exactly two letters or digits and reports failures with the base
 * class message.
 */
package com.zendanix.edge.platform.core.common.validators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class VendorCodeValidator extends AbstractValidator {

	private static final String REGEX = "\\p{Alnum}{2}";

	public VendorCodeValidator(String fieldName, String errorMessage) {
		super(fieldName, errorMessage);
	}

	@Override
	public IStatus validate(Object object) {

		if (!(object instanceof String)) {
			throw new IllegalArgumentException("Parameter must be instance of String");
		}

		// \p{Alnum} covers ASCII letters and digits only, so "AA" and "7X" pass while "A" and "A-"
		// fail.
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
