package com.zendanix.edge.cf.core.listeners;

/**
 * Listener to CF status
 */
public interface ICfStatusListener {
    /**
     * Initialized
     */
    void initialized();
}
