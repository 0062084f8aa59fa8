/*
 * Moves a group of preference values between a local preference store and the remote preference
 * service as one JSON object. Each public call passes the PCC, EPR and key to
 * PreferenceClientService together with the timeouts read from global config once in the
 * constructor. On upload, prefsToJson builds a flat object from the listed store keys. On
 * download, jsonToPrefMap turns the response back into a map. Service failures are logged and
 * turned into an empty map, a false result or nothing, so no caller sees an exception.
 */
package com.zendanix.edge.platform.core.preference.client.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.preference.client.IAggregatePreferenceSynchronizer;
import com.zendanix.edge.platform.core.preference.client.PreferenceClientService;
import com.zendanix.edge.platform.core.preference.client.exception.PreferenceClientServiceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.eclipse.jface.preference.IPreferenceStore;

public class JsonAggregatePreferenceSynchronizer implements IAggregatePreferenceSynchronizer {

	public static final String CONNECT_TIMEOUT_KEY = "com.zendanix.edge.platform.core.preference.client.impl.timeout.connect";
	public static final String READ_TIMEOUT_KEY = "com.zendanix.edge.platform.core.preference.client.impl.timeout.read";
	private PreferenceClientService preferenceClientService;
	private IConfigService configService;
	/**
	 * Used whenever retrieveTimeoutSettings cannot find the config keys.
	 */
	private int connectTimeout = 90000;
	private int readTimeout = 90000;

	/**
	 * Resolved when the class loads, so the Activator must already be started by then.
	 */
	private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();

	public JsonAggregatePreferenceSynchronizer() {
		preferenceClientService = (PreferenceClientService) Activator.getDefault().getServiceReference(PreferenceClientService.class);
		configService = Activator.getDefault().getConfigService();
		// Runs after configService is set, because it reads through that field.
		retrieveTimeoutSettings();
	}

	@Override
	public Map<String, String> readPreference(String pcc, String epr, String key) {
		// Stays empty when the service call fails, so a failed read and a stored empty group look
		// the same to the caller.
		Map<String, String> prefs = new HashMap<>();
		try {
			String readPreference = preferenceClientService.readPreference(pcc, epr, key, connectTimeout,
					readTimeout);
			prefs = jsonToPrefMap(readPreference);
			LOGGER.info("Successfully read preferences from Preference Service for PCC: " + pcc + ", EPR: " + epr + ", key: " + key);
		} catch (PreferenceClientServiceException e) {
			LOGGER.warning("Returning empty preferences due to failed Preference Service call for PCC: " + pcc + ", EPR: " + epr
					+ ", key: " + key + " " + e.getLocalizedMessage() + " code: " + e.getCode());
			LOGGER.fine(e.getLocalizedMessage(), e);
		}
		return prefs;
	}

	@Override
	public boolean createPreference(String pcc, String epr, String key, List<String> prefKeys, IPreferenceStore preferenceStore) {
		try {
			preferenceClientService.createPreference(pcc, epr, key, prefsToJson(preferenceStore, prefKeys),
					connectTimeout, readTimeout);
			LOGGER.info("Successfully uploaded preferences to Preference Service for PCC: " + pcc + ", EPR: " + epr + ", key: " + key);
			return true;
		} catch (PreferenceClientServiceException e) {
			LOGGER.warning("Failed to upload preferences to Preference Service for PCC: " + pcc + ", EPR: " + epr + ", key: " + key, e);
		}
		// Reached only when the service threw, so the result tells the caller whether the upload
		// went through.
		return false;

	}

	@Override
	public void deletePreference(String pcc, String epr, String key) {
		try {
			preferenceClientService.deletePreference(pcc, epr, key, connectTimeout, readTimeout);
			LOGGER.info("Successfully deleted preferences from Preference Service for PCC: " + pcc + ", EPR: " + epr + ", key: " + key);
		} catch (PreferenceClientServiceException e) {
			LOGGER.warning("Failed to delete preferences from Preference Service for PCC: " + pcc + ", EPR: " + epr + ", key: " + key, e);
		}
	}

	@Override
	public void updatePreference(String pcc, String epr, String key, List<String> prefKeys, IPreferenceStore preferenceStore) {
		try {
			preferenceClientService.updatePreference(pcc, epr, key, prefsToJson(preferenceStore, prefKeys), connectTimeout,
					readTimeout);
			LOGGER.info("Successfully updated preferences in Preference Service for PCC: " + pcc + ", EPR: " + epr + ", key: " + key);
		} catch (PreferenceClientServiceException e) {
			LOGGER.warning("Failed to update preferences in Preference Service for PCC: " + pcc + ", EPR: " + epr + ", key: " + key, e);
		}
	}

	/**
	 * Each key in the list becomes one JSON entry holding the store's string value for it. A key
	 * whose put fails is logged and left out, and the rest are still sent. An empty list yields
	 * "{}".
	 */
	private String prefsToJson(IPreferenceStore preferenceStore, List<String> pluginPrefKeys) {
		JSONObject json = new JSONObject();
		for (String key : pluginPrefKeys) {

			try {
				json.put(key, preferenceStore.getString(key));
			} catch (JSONException e) {
				LOGGER.warning("Failed to transform local preferences to JSON", e);
			}
		}
		return json.toString();
	}

	/**
	 * Unparseable input yields an empty map. Otherwise each top-level key maps to its value as a
	 * string. For example {"a":"1","b":"2"} gives a=1 and b=2. A single entry whose value cannot
	 * be read is logged and skipped.
	 */
	private Map<String, String> jsonToPrefMap(String jsonString) {
		Map<String, String> prefMap = new HashMap<>();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			LOGGER.warning("Parsing preferences JSON failed", e);
			return prefMap;
		}
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				prefMap.put(key, json.getString(key));
			} catch (JSONException e) {
				LOGGER.warning("Failed to retrieve preference value from JSON", e);
			}
		}
		return prefMap;
	}

	/**
	 * If the connect key is missing, the read key is never looked up and both defaults stay. If
	 * only the read key is missing, the connect value has already been replaced.
	 */
	private void retrieveTimeoutSettings() {
		try {
			// intValue narrows the long, so a value beyond int range wraps. For example 4294967296
			// becomes 0.
			this.connectTimeout = configService.getGlobalPropertyAsLong(CONNECT_TIMEOUT_KEY).intValue();
			this.readTimeout = configService.getGlobalPropertyAsLong(READ_TIMEOUT_KEY).intValue();
		} catch (ConfigKeyNotFoundException e) {
			LOGGER.warning("Failed to read timeout settings for Preference Synchronizer. Using default values.", e);
		}
	}

}
