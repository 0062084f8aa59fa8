/*
 * Checks that a Date falls between midnight today and midnight of the day 331 days ahead. Null is
 * accepted only when emptyAllowed is set.
 */
package com.zendanix.edge.platform.core.common.validators;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

/**
 * Validates if date is in range of 331 days from current day
 *
 */
public class FlightDateValidator extends AbstractValidator {

	private static final int DAYS_RANGE = 331;

	private boolean emptyAllowed;

	public FlightDateValidator(String fieldName, String errorMessage, boolean emptyAllowed) {
		super(fieldName, errorMessage);
		this.emptyAllowed = emptyAllowed;
	}

	@Override
	public IStatus validate(Object value) {

		if (value == null) {
			if (emptyAllowed) {
				return ValidationStatus.ok();
			} else {
				return ValidationStatus.error(getMessage());
			}
		}

		// A non-null value must be a Date, or this cast throws ClassCastException.
		Date selected = (Date) value;

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		// The upper bound keeps the current millisecond, because only min clears MILLISECOND. A
		// lenient Calendar rolls DAY_OF_YEAR past the end of the year, so day 300 plus 331 becomes
		// day 266 of the next 365-day year.
		cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + DAYS_RANGE);

		Calendar min = Calendar.getInstance();
		min.set(Calendar.MILLISECOND, 0);
		min.set(Calendar.SECOND, 0);
		min.set(Calendar.MINUTE, 0);
		min.set(Calendar.HOUR_OF_DAY, 0);

		Date minDay = min.getTime();
		Date maxDay = cal.getTime();

		// Both bounds are inclusive, so a date exactly equal to either boundary passes.
		boolean beforeMinDay = selected.compareTo(minDay) < 0 ? true : false;
		boolean afterMaxDay = selected.compareTo(maxDay) > 0 ? true : false;

		if (beforeMinDay || afterMaxDay) {
			return ValidationStatus.error(getMessage());
		}

		return ValidationStatus.ok();
	}
}
