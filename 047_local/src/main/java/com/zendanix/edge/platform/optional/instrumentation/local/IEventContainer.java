/*
 * Contract for an in-memory store of local events that can be added, listed and cleared.
 */
package com.zendanix.edge.platform.optional.instrumentation.local;

import java.util.Collection;

public interface IEventContainer {

	void add(LocalEvent event);

	Collection<LocalEvent> getEvents();

	void clear();

}
