package com.zendanix.edge.platform.core.common.prov;

/**
 * Runs the p2 director; execute returns its integer result, and both methods may throw any
 * exception.
 */
public interface IP2DirectorService {
    /**
     * Starts director of p2 installer.
     */
    public int execute() throws Exception;

    /**
     * Checks if profile passed in start parameters was already installed.
     *
     * @return true if profile is installed, in any other case false;
     */
    public boolean isCurrentProfileInstalled() throws Exception;
}
