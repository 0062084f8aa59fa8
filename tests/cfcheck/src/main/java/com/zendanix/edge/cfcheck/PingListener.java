/*
 * handleEvent appends each event's data to whatever list received returns; subclasses override
 * received to keep separate records.
 */
package com.zendanix.edge.cfcheck;

import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the data of the events it receives.
 */
public class PingListener implements IEventListener {

	/**
	 * Copy-on-write, so another thread can read it while events are added.
	 */
	static final List<Object> RECEIVED = new CopyOnWriteArrayList<>();

	@Override
	public void handleEvent(IEvent event) {
		received().add(event.getData());
	}

	List<Object> received() {
		return RECEIVED;
	}
}
