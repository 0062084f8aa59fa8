/*
 * Overrides received so PingListener's handleEvent records into this class's own list, kept apart
 * from PingListener.RECEIVED.
 */
package com.zendanix.edge.cfcheck;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with ignore="cfcheck": records only the events not posted from that origin.
 */
public class IgnoringPingListener extends PingListener {

	static final List<Object> RECEIVED = new CopyOnWriteArrayList<>();

	@Override
	List<Object> received() {
		return RECEIVED;
	}
}
