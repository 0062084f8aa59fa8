package com.zendanix.edge.platform.core.preference.client;

/**
 * Description: Is used to manage the preference on remote and local stores
 *
 */
public interface IPreferenceManipulator {
    /**
     * Does client specific code to store preferences to the remote location
     */
    void storeRemotely();

    /**
     * Initializes locally so default values are set correctly
     */
    void initializeDefaults();

    /**
     * Client specific code to store preferences in the local store
     */
    void storeLocally();

    /**
     * Used determine if there are any errors when trying to load remotely
     */
    boolean hasErrors();

    /**
     * Updates the current preferences; does nothing by default
     */
    default void updateDefaults() {}
}
