/*
 * Provider that stores nothing: saves and flushes are ignored, and loading returns an empty
 * immutable set.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.providers;

import com.zendanix.edge.platform.optional.instrumentation.local.LocalEvent;

import java.util.Collection;
import java.util.Collections;

public class EmptyEventProvider implements IEventProvider {

	@Override
	public void flushEvents() {
	}

	@Override
	public void saveEvents(Collection<LocalEvent> locations) {
	}

	@Override
	public Collection<LocalEvent> loadEvents() {
		return Collections.emptySet();
	}
}
