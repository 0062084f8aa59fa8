/*
 * Holds a signature amount as an unparsed string with a plain getter and setter.
 */
package com.zendanix.edge.platform.core.domain.air;

public class Amount {
	
    private String signatureAmount;
    
	public String getSignatureAmount() {
		return signatureAmount;
	}

	public void setSignatureAmount(String signatureAmount) {
		this.signatureAmount = signatureAmount;
	}
}
