/*
 * Each constant carries a fixed interval, 1000 for tps and 60000 for tpm, which getInterval
 * returns.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("metric")
public enum Metric {
	tps(1000),
	tpm(60000);
	
	private int interval;

	private Metric(int interval) {
		this.interval = interval;
	}
	
	public int getInterval() {
		return interval;
	}
}
