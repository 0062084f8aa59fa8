/*
 * A validator that accepts any input and always returns an OK status, whatever field name or
 * message it was given.
 */
package com.zendanix.edge.platform.core.common.validators;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class FrequentRenterCodeValidator extends AbstractValidator {

	public FrequentRenterCodeValidator(String fieldName, String errorMessage) {
		super(fieldName, errorMessage);
	}

	@Override
	public IStatus validate(Object object) {
		// accepts any value
		return ValidationStatus.ok();
	}
}
