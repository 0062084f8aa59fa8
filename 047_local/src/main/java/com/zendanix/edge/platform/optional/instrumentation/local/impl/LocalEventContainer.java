/*
 * Keeps local events in a list and mirrors every change to an event provider. The provider starts
 * as a no-op provider. On the first call after a profile becomes defined, it is swapped for the
 * file-backed provider, whose stored events are appended to the list. Each add then hands the
 * whole list to the provider, and clear empties both the list and the file.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.impl;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.optional.instrumentation.local.Activator;
import com.zendanix.edge.platform.optional.instrumentation.local.IEventContainer;
import com.zendanix.edge.platform.optional.instrumentation.local.LocalEvent;
import com.zendanix.edge.platform.optional.instrumentation.local.providers.EmptyEventProvider;
import com.zendanix.edge.platform.optional.instrumentation.local.providers.FileEventProvider;
import com.zendanix.edge.platform.optional.instrumentation.local.providers.IEventProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LocalEventContainer implements IEventContainer {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * Allows duplicates and keeps insertion order, and any event added before the profile is known
	 * stays ahead of the events loaded from the file.
	 */
	private List<LocalEvent> localEvents = new ArrayList<>();
	/**
	 * Runs during construction after localEvents is set, so overrides of getProfileService and
	 * getFinalProvider are called before a subclass's own fields are initialized.
	 */
	private IEventProvider provider = getProvider();

	/**
	 * Becomes true once, after the file provider has loaded its events, so that the load never
	 * runs again.
	 */
	private boolean initialized;

	@Override
	public void clear() {
		logger.fine("Erasing local events");
		localEvents.clear();
		// clear file
		getProvider().flushEvents();
	}

	@Override
	public void add(LocalEvent event) {
		logger.fine("Adding local event: " + event);
		localEvents.add(event);
		// Passes the entire list rather than just the new event, so the stored file always holds
		// the full current set.
		getProvider().saveEvents(localEvents);
	}

	@Override
	public Collection<LocalEvent> getEvents() {
		// Called only for its side effect, so a profile that has just become defined loads its
		// stored events before the view is returned.
		getProvider();
		return Collections.unmodifiableCollection(localEvents);
	}

	protected IProfileService getProfileService() {
		return Activator.getDefault().getProfileService();
	}

	protected IEventProvider getFinalProvider() {
		return new FileEventProvider();
	}

	private IEventProvider getProvider() {
		IEventProvider provider = this.provider;
		// While no profile is defined, the current provider is kept, or a fresh no-op provider is
		// used if none is set yet, as happens during field initialization.
		if (!initialized && isProfileDefined()) {
			provider = getFinalProvider();
			localEvents.addAll(provider.loadEvents());
			initialized = true;
			this.provider = provider;
			logger.info("Initialized local event container with file supplied provider");
		} else if (provider == null) {
			provider = new EmptyEventProvider();
		}
		return provider;
	}

	private boolean isProfileDefined() {
		boolean defined = false;
		IProfileService profileService = getProfileService();
		String pcc = profileService.getPcc();
		String agentId = profileService.getAgentId();
		// Both values must be non-null; either one missing keeps the container on the no-op
		// provider.
		if (pcc != null && agentId != null) {
			defined = true;
		}
		return defined;
	}
}
