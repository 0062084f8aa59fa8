/*
 * Records wall-clock milliseconds at start and at stop; toString subtracts them, so before stop it
 * prints a large negative number, as stopTime is still 0.
 */
package com.zendanix.edge.prov2.client.security.util;

/**
 * Measures the time between start and stop; toString gives it for the log, e.g. "1234 ms".
 */
public class Stopwatch {

	private long startTime;

	private long stopTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return (stopTime - startTime) + " ms"; //$NON-NLS-1$
	}
}
