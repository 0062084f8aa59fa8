/*
 * Storage backend contract for local events: load once, save the full set, or delete all.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.providers;

import com.zendanix.edge.platform.optional.instrumentation.local.LocalEvent;

import java.util.Collection;

public interface IEventProvider {

	void flushEvents();

	void saveEvents(Collection<LocalEvent> locations);

	Collection<LocalEvent> loadEvents();
}
