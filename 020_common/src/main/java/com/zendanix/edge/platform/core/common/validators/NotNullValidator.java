/*
 * Passes any non-null object, including an empty string. Rejects null with the shared message from
 * Messages, prefixed by the field name when one is set.
 */
package com.zendanix.edge.platform.core.common.validators;

import com.zendanix.edge.platform.core.common.internal.Messages;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

public class NotNullValidator extends AbstractValidator {

	private static final String MESSAGE = Messages.common_validator_hastobeset;

	public NotNullValidator(String fieldName) {
		super(fieldName, MESSAGE);
	}

	@Override
	public IStatus validate(Object object) {
		if (object == null) {
			return ValidationStatus.error(getMessage());
		}
		return ValidationStatus.ok();
	}
}
