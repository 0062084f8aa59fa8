/*
 * Holds the outcome of one HTTP request: its response code, its start and end times in epoch
 * milliseconds, and whether an exception occurred. The values are fixed at construction, and
 * toString reports the duration.
 */
package com.zendanix.edge.platform.core.rest.monitor;

import java.util.Date;

public class ConnectionDetails {
	private long responseCode;
	private long startTime;
	private long endTime;
	private boolean exceptionOccured;
	public ConnectionDetails(long responseCode, long startTime,long endTime,boolean exceptionOccured) {
		super();
		this.responseCode = responseCode;
		this.startTime = startTime;
		this.endTime = endTime;
		this.exceptionOccured = exceptionOccured;
	}
	
	public long getResponseCode() {
		return responseCode;
	}
	
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public boolean exceptionOccured() {
		return exceptionOccured;
	}
	@Override
	public String toString() {
		// The printed duration is endTime minus startTime, so a start of 1000 and an end of 1250
		// prints 250.
		return "request started in: "+new Date(startTime).toString()+" responseCode: "+responseCode+"in "+(endTime-startTime)+" milisecunds";
	}

}
