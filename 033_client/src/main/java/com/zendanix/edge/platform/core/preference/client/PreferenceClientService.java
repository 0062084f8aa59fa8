package com.zendanix.edge.platform.core.preference.client;

import com.zendanix.edge.platform.core.preference.client.exception.PreferenceClientServiceException;

/**
 * Remote preference storage addressed by pcc, epr and plug-in name, with preferences passed as one
 * String. Each operation has an overload taking maxItems and maxSize for the leaves functionality.
 * Every method declares PreferenceClientServiceException, so callers must handle a failed remote
 * call for reads and deletes as well as writes.
 */
public interface PreferenceClientService {
    /**
     * Create a preference in remote location
     */
    void createPreference(String pcc, String epr, String plugIn, String preferences)
            throws PreferenceClientServiceException;

    /**
     * Create a preference using leaves functionality in remote location
     */
    void createPreference(String pcc, String epr, String plugIn, String preferences, int maxItems, int maxSize)
            throws PreferenceClientServiceException;

    /**
     * Read a preference from remote location
     */
    String readPreference(String pcc, String epr, String plugIn) throws PreferenceClientServiceException;

    /**
     * Read a preference using leaves functionality from remote location
     */
    String readPreference(String pcc, String epr, String plugIn, int maxItems, int maxSize)
            throws PreferenceClientServiceException;

    /**
     * Update a preference in the remote location
     *
     */
    void updatePreference(String pcc, String epr, String plugIn, String preferences)
            throws PreferenceClientServiceException;

    /**
     * Update a Preference using leaves functionality in the remote location
     */
    void updatePreference(String pcc, String epr, String plugIn, String preferences, int maxItems, int maxSize)
            throws PreferenceClientServiceException;

    /**
     * Delete a preference from remote location
     */
    void deletePreference(String pcc, String epr, String plugIn) throws PreferenceClientServiceException;

    /**
     * Delete a Preferences using leaves functionality in the remote location
     */
    void deletePreference(String pcc, String epr, String plugIn, int maxItems, int maxSize)
            throws PreferenceClientServiceException;
}
