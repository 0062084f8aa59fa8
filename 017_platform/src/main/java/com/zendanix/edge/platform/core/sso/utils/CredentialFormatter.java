/*
 * Normalizes agent identifiers: strips leading zeros, recognizes one to six digits followed by
 * three letters, and cuts such an identifier into its number and its trailing three-character
 * code, which are returned in an immutable holder; each correction is logged.
 */
package com.zendanix.edge.platform.core.sso.utils;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;

public class CredentialFormatter {
	
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	private static final String AAS_THREE_CHAR_PATTERN = "\\p{Digit}{1,6}\\p{Alpha}{3}";
	
	private CredentialFormatter() {}
	
	public static String trimUserCredentials(final String agentId) {
		
        String trimmedAgentId = agentId;
        // Every leading zero is removed and logged, so "00123" becomes "123" and "000" becomes the
        // empty string; the loop bound stays at the original length while the counter restarts
        // after each removal.
        for (int i = 0; i < agentId.length(); i++) {
            if (trimmedAgentId.startsWith("0")) {
                trimmedAgentId = trimmedAgentId.substring(1, trimmedAgentId.length());
                i = 0;
                logger.info("User EPR corrected from: " + agentId + "to: " + trimmedAgentId);
            }
        }
        return trimmedAgentId;
    }
    
	public static boolean isAgentIdWithPcc(String agentId){
		return agentId.matches(AAS_THREE_CHAR_PATTERN);
	}
	
	/**
	 * The last three characters are taken as the code, so "1234ABC" gives "1234" and "ABC"; with
	 * fewer than three characters substring throws.
	 */
	public static PccEprSplit splitAgentId(String agentId) {
		final String newAgentId = agentId.substring(0, agentId.length() - 3);
		final String pcc = agentId.substring(agentId.length() - 3, agentId.length());
		
		logger.info("User PCC/EPR corrected to: " + pcc + "/" + newAgentId);
		
		return new PccEprSplit(newAgentId, pcc);
	}
	
	 public static class PccEprSplit {
        
        private final String pcc;
        private final String agentId;

        public PccEprSplit(final String agentId, final String pcc) {
        	this.agentId = agentId;
			this.pcc = pcc;
		}

        public String getPcc() {
            return pcc;
        }

        public String getAgentId() {
            return agentId;
        }
    }
}
