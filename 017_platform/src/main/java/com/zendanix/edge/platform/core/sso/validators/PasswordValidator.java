/*
 * Checks password changes: the new password must equal its confirmation and differ from the old
 * one, and is then tested for length, characters and repeats, with the message of every failed
 * check returned in a list that is empty when all pass.
 */
package com.zendanix.edge.platform.core.sso.validators;

import com.zendanix.edge.platform.core.sso.internal.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PasswordValidator {

	/**
	 * Pattern.matches needs the whole text to match, hence the surrounding .*; only ASCII letters
	 * and digits count.
	 */
	private static final String ONE_ALPHA = ".*[a-zA-Z]+.*";
	private static final String ONE_NUM = ".*[0-9]+.*";
	private static final String ALPHANUMERIC = "[a-zA-Z0-9]+";

	/**
	 * A mismatch or an unchanged password returns at once with that single message, before the
	 * other checks run.
	 */
	public List<String> validate(String password, String newPassword, String confirmPassword) {
		List<String> result = new ArrayList<>();
		
        if (!newPassword.equals(confirmPassword)) {
            result.add(Messages.pmt_error_new_not_equals_confirm);
            return result;
        }
        if(password.equals(newPassword)) {
        	result.add(Messages.pmt_error_old_equals_new);
        	return result;
        }
        return validateSinglePassword(result, newPassword);
    }
	
	/**
	 * Appends to the given list; when any check fails, a general change-password message is added
	 * last.
	 */
	public List<String> validateSinglePassword(List<String> result, String password) {

		if (!validateLength(password)) {
			result.add(Messages.pmt_error_wrong_length);
		}
		if (!validateAlphanumeric(password)) {
			result.add(Messages.pmt_error_non_alphanumeric_present);
		}
		if (!validateOneAplha(password) || !validateOneNum(password)) {
			result.add(Messages.pmt_error_none_alpha_or_none_numeric);
		}
		if (threerepeated(password)) {
			result.add(Messages.pmt_error_three_repeated);
		}
		if (result.size() > 0) {
			result.add(Messages.pmt_error_change_password);
		}
		return result;
	}
	
	public List<String> validate(String newPassword, String confirmPassword) {
		List<String> result = new ArrayList<>();
		
        if (!newPassword.equals(confirmPassword)) {
            result.add(Messages.pmt_error_new_not_equals_confirm);
            return result;
        }
        
        return validateSinglePassword(result, newPassword);
    }
	
	public boolean validateLength(String validated) {
		return (validated.length() >= 7 && validated.length() <= 8);
	}
	
	protected boolean threerepeated(String text) {
		if (text.length() < 3) {
			return false;
		}
		String previous = text.substring(0,1);
		// The loop stops two before the end so i+2 stays in range; "ab111x" finds '1' equal to the
		// previous character at i=3 and the next one also '1'.
		for(int i = 1; i < text.length()-1; i++) {
			String current = text.substring(i, i+1);
			if(current.equals(previous)) {
				String next = text.substring(i+1, i+2);
				if(next.equals(previous)) {
					return true;
				}
			}
			previous = current;
		}
		return false;
	}
	
	protected boolean validateOneAplha(String text) {
		return Pattern.matches(ONE_ALPHA, text);
	}
	
	protected boolean validateOneNum(String text) {
		return Pattern.matches(ONE_NUM, text);
	}

	protected boolean validateAlphanumeric(String text) {
		return Pattern.matches(ALPHANUMERIC, text);
	}
	
}
