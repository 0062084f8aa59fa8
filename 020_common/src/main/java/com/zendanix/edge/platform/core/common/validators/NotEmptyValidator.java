/*
 * Rejects null, empty or whitespace-only Strings using the shared message from Messages, prefixed
 * by the field name when one is set.
 */
package com.zendanix.edge.platform.core.common.validators;

import com.zendanix.edge.platform.core.common.internal.Messages;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class NotEmptyValidator extends AbstractValidator {

	private static final String MESSAGE = Messages.common_validator_cannotbeempty;

	public NotEmptyValidator(String fieldName) {
		super(fieldName, MESSAGE);
	}

	@Override
	public IStatus validate(Object object) {
		// Non-String input throws ClassCastException on this cast.
		String value = (String) object;

		// Trimming makes "   " count as empty.
		if (value != null) {
			value = value.trim();
		}
		if (value == null || value.length() == 0) {
			return ValidationStatus.error(getMessage());
		}
		return ValidationStatus.ok();
	}
}
