package com.zendanix.edge.platform.core.common.providers;

import com.zendanix.edge.platform.core.sso.ProfileContext;

import java.util.Collection;

/**
 * Defines interface for Eclipse Services that might run on SSO-related plugin
 * activation and get profiles installation data.
 */
public interface IProfilesProvider {

    /**
     * Collect all profiles installation data and returns it as a collection.
     *
     * @return collection of all {@link ProfileContext} instances that are available from this provider
     */
    public Collection<ProfileContext> getProfiles();
}
