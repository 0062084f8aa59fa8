package com.zendanix.edge.cf.common.service;

/**
 * Class that stores 2 strings: requestorId + contextName.<br>
 * It is hash map key to handle different versions of context name.      
 *
 */
public class CombinedKey {

	private String requestorId;
	
	private String contextName;

	/**
	 * Creates CombinedKey with the given values.
	 * 
	 * @param requestorId
	 * @param contextName
	 */
	public CombinedKey(String requestorId, String contextName) {
		// Both arguments must be non-null, because calling toString on null throws
		// NullPointerException.
		this.requestorId = requestorId.toString();
		this.contextName = contextName.toString();
	}

	public String getRequestorId() {
		return requestorId;
	}

	public String getContextName() {
		return contextName;
	}
	
    
    /**
     * Hash and equality both use the same two fields. Keys with equal requestor id and context
     * name therefore land on the same map entry.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contextName == null) ? 0 : contextName.hashCode());
		result = prime * result + ((requestorId == null) ? 0 : requestorId.hashCode());
		return result;
	}

    
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CombinedKey))
			return false;
		
		CombinedKey other = (CombinedKey) obj;

		if (!equalsAttribute(this.contextName, other.contextName) || !equalsAttribute(this.requestorId, other.requestorId)) 
			return false;
		
		return true;
	}

    /**
     * Compares strings where two nulls count as equal and null against non-null does not.
     */
    boolean equalsAttribute(String local, String other) {
    	boolean result = true;
    	
    	if (local == null) {
			if (other != null)
				result = false;
		} else if (!local.equals(other))
			result = false;
		
    	return result;
	}

}
