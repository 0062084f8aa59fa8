package com.zendanix.edge.platform.core.common.profile;

/**
 * Hook run after authentication; it takes no input and returns nothing, so any state it needs must
 * come from elsewhere.
 */
public interface IPostAuthAction {

    /**
     * Executes after user was authenticated.
     */
    public void execute();
}
