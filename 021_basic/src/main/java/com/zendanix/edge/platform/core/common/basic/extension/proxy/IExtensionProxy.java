package com.zendanix.edge.platform.core.common.basic.extension.proxy;

/**
 * All extension proxies should implement this interface (directly or indirectly).
 *
 * See Proxy pattern.
 *
 * <p>
 * Its only aim is to abstract a particular configuration element.
 * <p>
 *
 *
 */
public interface IExtensionProxy {

    /**
     * Returns name of the plugin to which particular element belongs.
     *
     * @return name of contributor
     */
    String getContributorName();

}
