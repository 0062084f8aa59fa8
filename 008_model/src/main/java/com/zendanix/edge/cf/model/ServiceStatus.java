/*
 * Outcomes of a service call; ServiceContext starts at CREATED, and each constant's code equals
 * its name.
 */
package com.zendanix.edge.cf.model;

public enum ServiceStatus {
	CREATED("CREATED"),
	
    SUCCESS("SUCCESS"),
    DECISION_YES("DECISION_YES"),
    DECISION_NO("DECISION_NO"),
	ERROR("ERROR");
    
	private String status;

	private ServiceStatus(String aStatus){
		this.status = aStatus;
	}

	public String getCode(){
	    return this.status;
	}
}
