/*
 * Validates an agent identifier together with its PCC: the identifier must be one to six digits,
 * optionally followed by three uppercase letters or digits, and the PCC pattern is then chosen
 * from the identifier's shape.
 */
package com.zendanix.edge.platform.core.sso.validators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentIdValidator {

	private static final Pattern agentIdPattern = Pattern.compile("[\\d]{1,6}([0-9A-Z]{3})?");
	private static final Pattern extendedIdPccPattern = Pattern.compile("[0-9A-Z]{3}?");
	private static final Pattern reducedIdPccPattern = Pattern.compile("[0-9A-Z]{3,4}?");

	
	public boolean validate(final String agentId, final String pcc) {
		
		Matcher matcher = agentIdPattern.matcher(agentId);
        if (!matcher.matches()) {
            return false;
        }
        final Pattern pccPattern = getPccPattern(agentId);
        matcher = pccPattern.matcher(pcc);
        return matcher.matches();
	}
	
	/**
	 * Counting stops at the first letter, so "1234ABC" needs a three-character PCC, "123456789"
	 * (nine digits) also needs three, and "1234" accepts three or four.
	 */
	private static Pattern getPccPattern(final String agentId) {
        
		int digits = 0;
        int letters = 0;
        for (int i = 0; i < agentId.length(); i++) {
            final char ch = agentId.charAt(i);
            if (Character.isDigit(ch)) 
                digits++;
            if (Character.isLetter(ch)) {
                letters++;
                break;
            }
        }

        if (digits > 6 || letters > 0)
            return extendedIdPccPattern;
        
		return reducedIdPccPattern;
    }
}
