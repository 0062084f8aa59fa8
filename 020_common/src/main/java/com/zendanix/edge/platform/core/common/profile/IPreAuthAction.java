package com.zendanix.edge.platform.core.common.profile;

/**
 * Hook run before authentication, the counterpart of IPostAuthAction; it takes no input and
 * returns nothing.
 */
public interface IPreAuthAction {

    /**
     * Executes before user state.
     */
    public void execute();
}
