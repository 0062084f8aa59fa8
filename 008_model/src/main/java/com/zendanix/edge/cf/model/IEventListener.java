/*
 * Single-method callback contract for receiving IEvent instances.
 */
package com.zendanix.edge.cf.model;

public interface IEventListener {
	void handleEvent(IEvent event);
}
