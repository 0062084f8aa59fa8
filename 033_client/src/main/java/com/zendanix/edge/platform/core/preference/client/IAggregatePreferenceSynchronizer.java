package com.zendanix.edge.platform.core.preference.client;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Description: Reads and writes all preferences of an application at once
 */
public interface IAggregatePreferenceSynchronizer {
    /**
     * get ALL preferences for a given application
     *
     * @param pcc      PCC
     * @param epr      EPR
     * @param appName  appName
     *
     * @return Map of preferences
     */
    Map<String, String> readPreference(String pcc, String epr, String appName);
    /**
     * Create a list of preferences
     */
    boolean createPreference(String pcc, String epr, String appName, List<String> storeFor, IPreferenceStore defaultPreferenceStoreMyPlugin);
    /**
     * Delete a preference list
     */
    void deletePreference(String pcc, String epr, String appName);
    /**
     * Update a preference list
     */
    void updatePreference(String pcc, String epr, String appName, List<String> storeFor, IPreferenceStore defaultPreferenceStoreMyPlugin);
}
