/*
 * Parses a String as an int and accepts it only when it is strictly greater than zero. Any parse
 * failure gives an error status.
 */
package com.zendanix.edge.platform.core.common.validators;

import com.zendanix.edge.platform.core.common.internal.Messages;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class PositiveIntegerValidator extends AbstractValidator {

	private static final String MESSAGE =  Messages.common_validator_mustbepositiveinteger;

	public PositiveIntegerValidator(String fieldName) {
		super(fieldName, MESSAGE);
	}

	@Override
	public IStatus validate(Object value) {

		IStatus status;

		String text = (String) value;
		try {
			int i = Integer.parseInt(text);
			// "5" passes but "0" fails. Null or text outside the int range, such as "3000000000",
			// makes parseInt throw NumberFormatException, which the catch turns into an error.
			if (i > 0) {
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
