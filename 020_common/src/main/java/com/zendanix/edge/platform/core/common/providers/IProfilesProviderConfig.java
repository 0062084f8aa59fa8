package com.zendanix.edge.platform.core.common.providers;

/**
 * Used along with {@link IProfilesProvider} to check if provider types is enabled.
 */
public interface IProfilesProviderConfig {

    /** This key is used in configuration info shared between profile detectors */
    String PROFILES_HELPER_KEY = "com.zendanix.edge.platform.core.common|attachProfilesData";

    /**
     * Checks if provider responsible for this configuration is enabled and should be invoked to gather profiles data.
     */
    boolean shouldFetchProfiles();
}
