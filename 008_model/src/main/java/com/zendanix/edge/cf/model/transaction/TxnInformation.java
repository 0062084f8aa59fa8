/*
 * Mutable pair of long timestamps, each 0 until set, with plain getters and setters and no checks
 * between them.
 */
package com.zendanix.edge.cf.model.transaction;

/**
 * Timing of one service execution within a service context: the executor stamps the start before
 * the main service runs and the end after it, and the statistics collector reads both to compute
 * the latency.
 */
public class TxnInformation {

	private long startTime;

	private long endTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Until this is called the end stays 0, so end minus start is negative.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
