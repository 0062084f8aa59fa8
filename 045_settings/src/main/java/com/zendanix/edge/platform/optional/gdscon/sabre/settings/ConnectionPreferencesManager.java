/*
 * Defines which connection preference keys are synchronized, and uploads their values through a
 * JSON aggregate synchronizer when rotating agents are enabled. The upload is keyed by the pcc and
 * agent id taken from the profile service, plus Activator.PREFERENCE_SERVICE_KEY. When a sticky
 * lniata is set, the values come from a temporary in-memory store rather than from the plug-in's
 * store.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings;

import com.zendanix.edge.platform.core.common.utils.RotatingAgentsUtils;
import com.zendanix.edge.platform.core.common.utils.StickyLniataUtil;
import com.zendanix.edge.platform.core.preference.client.IAggregatePreferenceSynchronizer;
import com.zendanix.edge.platform.core.preference.client.impl.JsonAggregatePreferenceSynchronizer;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class ConnectionPreferencesManager {
	/**
	 * Builds a new list on each call, in the order TA type, conn type, pool name, lniata; callers
	 * may change it without affecting later calls.
	 */
	public List<String> getSynchronizablePrefKeys(){
		List<String> prefKeys = new ArrayList<String>();
		prefKeys.add(ConnectionPreferencesConsts.TA_TYPE_KEY);
		prefKeys.add(ConnectionPreferencesConsts.CONN_TYPE_KEY); 
		prefKeys.add(ConnectionPreferencesConsts.POOL_NAME_KEY);
		prefKeys.add(ConnectionPreferencesConsts.LNIATA_KEY);
		return prefKeys;
	}
	
	public void uploadPreferences(){
		RotatingAgentsUtils rotatingAgentsUtils = new RotatingAgentsUtils();
		if (rotatingAgentsUtils.isRotatingAgentsEnabled()) {
			// upload
			IAggregatePreferenceSynchronizer synchronizer = new JsonAggregatePreferenceSynchronizer();
			IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
			IProfileService profileService = (IProfileService) Activator.getDefault().getServiceReference(IProfileService.class);
			String pcc = profileService.getPcc();
			String epr = profileService.getAgentId();


			// With a sticky lniata, the four keys are copied into an unsaved store so the upload
			// can differ from the live settings without changing them.
			if (!StickyLniataUtil.getStickyLniata().isEmpty()) {
				PreferenceStore configSpecificPrefStore = new PreferenceStore();
				for (String key : getSynchronizablePrefKeys()) {
					configSpecificPrefStore.setValue(key, prefStore.getString(key));
				}
				// Runs after the loop so the value under TA_TYPE_PREV_KEY replaces the current TA
				// type just copied.
				configSpecificPrefStore
						.setValue(ConnectionPreferencesConsts.TA_TYPE_KEY, prefStore.getString(ConnectionPreferencesConsts.TA_TYPE_PREV_KEY));
				prefStore = configSpecificPrefStore;
			}
			// prefStore is either the plug-in's store or the temporary copy, depending on the
			// sticky lniata check above.
			synchronizer.createPreference(pcc, epr, Activator.PREFERENCE_SERVICE_KEY, getSynchronizablePrefKeys(), prefStore);
		}
	}
}
