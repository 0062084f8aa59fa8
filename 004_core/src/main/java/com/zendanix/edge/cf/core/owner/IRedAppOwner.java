package com.zendanix.edge.cf.core.owner;

/**
 * Owner of red application information.
 */
public interface IRedAppOwner {
    /**
     * Retrieves red application id as String.
     *
     * @return string with red application id
     */
    String getRedAppId();

    /**
     * Retrieves bundle symbolic name.
     *
     * @return string with bundle symbolic name.
     */
    String getBundleSymbolicName();
}
