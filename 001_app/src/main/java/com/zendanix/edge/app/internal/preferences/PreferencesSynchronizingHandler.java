/*
 * Keeps two preference stores in step with a remote record keyed by the profile's PCC, agent id
 * and a per-store key. These are the connection plug-in store and the agent-profile instance
 * store. handlePrefSyncPreWizards either uploads local values, when a retry flag is set, or
 * downloads and applies remote ones. It records per store whether that succeeded in giving the
 * store synced content. handlePrefSyncPostWizards then uploads each store that got nothing. A
 * failed upload sets the retry flag inside that store and a successful one clears it. The
 * post-wizard call relies on the pre-wizard call having set the flags first; otherwise both stores
 * are uploaded.
 */
package com.zendanix.edge.app.internal.preferences;

import com.zendanix.edge.platform.core.common.preferences.AgentProfilePreferenceKeys;
import com.zendanix.edge.platform.core.preference.client.impl.JsonAggregatePreferenceSynchronizer;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Handler for Preferences Synchronization
 * between local store and remote store, that downloads and applies preferences
 * before wizards and uploads them after wizards, if needed.
 *
 */
public class PreferencesSynchronizingHandler {
	/**
	 * Retry flag kept inside each synced store itself, so each store tracks its own pending
	 * upload.
	 */
	private static final String REUPLOAD_PREFERENCES = "com.zendanix.edge.app.internal.preferences.reupload_prefs";
	private static final String AGENT_PROFILE_PLUGIN_ID = "com.zendanix.edge.app.agentprofile";

	private String connectionKey = "com.zendanix.edge.platform.optional.gdscon.sabre";
	private String profileKey = AGENT_PROFILE_PLUGIN_ID;
	private IPreferenceStore connectionPrefStore = Activator.getDefault().getPreferenceStore();
	private IPreferenceStore profilePrefStore = new ScopedPreferenceStore(new InstanceScope(), AGENT_PROFILE_PLUGIN_ID);
	private com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences.PreferenceInitializer connPrefInitializer = new com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences.PreferenceInitializer();
	private JsonAggregatePreferenceSynchronizer prefSynchronizer = new JsonAggregatePreferenceSynchronizer();
	
	/**
	 * Supplies the PCC and agent id that identify the remote record for every read and upload.
	 */
	IProfileService profileService = (IProfileService)com.zendanix.edge.app.Activator.getDefault().getServiceReference(IProfileService.class);

	/**
	 * True when a store received remote values, or was uploaded, before the wizards; false makes
	 * the post-wizard step upload it.
	 */
	private boolean connectionPrefsDownloaded = false;
	private boolean profilePrefsDownloaded = false;

	private boolean checkConnectionPreferences() {
		return checkPreferences(connectionKey, connectionPrefStore);
	}
	private boolean checkProfilePreferences() {
		return checkPreferences(profileKey, profilePrefStore);
	}
	/**
	 * Remote values overwrite local ones key by key. An empty result returns false, so the local
	 * values are uploaded after the wizards.
	 */
	private boolean checkPreferences(String prefsKey, IPreferenceStore prefStore) {
		String pcc = profileService.getPcc();
		String epr = profileService.getAgentId();
		Map<String, String> downloadedPrefs = prefSynchronizer.readPreference(pcc, epr, prefsKey);
		updateLocalPreferences(prefStore, downloadedPrefs);
		return !downloadedPrefs.isEmpty();
	}
	private void updateLocalPreferences(IPreferenceStore store, Map<String, String> values) {
		for(Map.Entry<String, String> entry: values.entrySet()) {
			store.setValue(entry.getKey(), entry.getValue());
		}
	}
	
	private void uploadLocalProfilePreferences() {
		AgentProfilePreferenceKeys profilePrefKeys = new AgentProfilePreferenceKeys();
		List<String> profileKeys = profilePrefKeys.getSynchronizableKeys();
		uploadLocalPreferences(profileKey, profileKeys, profilePrefStore);
	}
	private void uploadLocalConnectionPreferences() {
		List<String> connKeys = connPrefInitializer.getSynchronizablePrefKeys();
		uploadLocalPreferences(connectionKey, connKeys, connectionPrefStore);
	}
	private void uploadLocalPreferences(String prefsKey, List<String> synchronizableKeys, IPreferenceStore prefStore) {
		String pcc = profileService.getPcc();
		String epr = profileService.getAgentId();
		// The upload result decides whether a retry is scheduled for the next run or a pending one
		// is cancelled.
		boolean isUploadSuccessful = prefSynchronizer.createPreference(pcc, epr, prefsKey, synchronizableKeys, prefStore);
		if(!isUploadSuccessful) {
			scheduleSendOnNextRun(prefStore);
		} else {
			cancelSendOnNextRun(prefStore);
		}
	}

	private void scheduleSendOnNextRun(IPreferenceStore store) {
		// Stored as the string "true", which getBoolean reads back as true.
		store.setValue(REUPLOAD_PREFERENCES, "true");
	}
	private void cancelSendOnNextRun(IPreferenceStore store) {
		// Writes only when the flag is set, so a store that never failed gets no entry.
		if(store.getBoolean(REUPLOAD_PREFERENCES)) {
			store.setValue(REUPLOAD_PREFERENCES, "false");
		}
	}
	private boolean shouldUpload(IPreferenceStore store) {
		return store.getBoolean(REUPLOAD_PREFERENCES);
	}
	
	public void handlePrefSyncPreWizards() {
		// After a failed upload last run, the local values are sent now and the download is
		// skipped. The store is then marked synced so the post-wizard step does not upload it
		// again.
		if(shouldUpload(connectionPrefStore)) {
			uploadLocalConnectionPreferences();
			connectionPrefsDownloaded = true;
		} else {
			connectionPrefsDownloaded = checkConnectionPreferences();
		}
		if(shouldUpload(profilePrefStore)) {
			uploadLocalProfilePreferences();
			profilePrefsDownloaded = true;
		} else {
			profilePrefsDownloaded = checkProfilePreferences();
		}
	}
	
	public void handlePrefSyncPostWizards() {
		// Example: when the remote record was empty for a store, whatever the wizards left in it
		// locally is uploaded now.
		if(!connectionPrefsDownloaded) {
			uploadLocalConnectionPreferences();
		}
		if(!profilePrefsDownloaded) {
			uploadLocalProfilePreferences();
		}
	}
}
