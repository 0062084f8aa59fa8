/*
 * Parses a String as a double and accepts it when it is zero or greater. Text that cannot be
 * parsed gives an error status.
 */
package com.zendanix.edge.platform.core.common.validators;

import com.zendanix.edge.platform.core.common.internal.Messages;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class PositiveDecimalValidator extends AbstractValidator {

	private static final String MESSAGE =  Messages.common_validator_mustbepositivedecimal;

	public PositiveDecimalValidator(String fieldName) {
		super(fieldName, MESSAGE);
	}

	@Override
	public IStatus validate(Object value) {

		IStatus status;

		String text = (String) value;
		try {
			double i = Double.parseDouble(text);
			// Zero passes and "-0.5" fails. "NaN" parses but fails this comparison, while
			// "Infinity" passes. A null value makes parseDouble throw NullPointerException, which
			// the catch does not handle.
			if (i >= 0) {
				status = ValidationStatus.ok();
			} else {
				status = ValidationStatus.error(getMessage());
			}
		} catch (NumberFormatException e) {
			status = ValidationStatus.error(getMessage());
		}

		return status;
	}
}
