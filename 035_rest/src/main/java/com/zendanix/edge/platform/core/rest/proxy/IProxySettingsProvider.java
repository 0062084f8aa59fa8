/*
 * Contract for reloading proxy settings, optionally asynchronously, returning a boolean result.
 */
package com.zendanix.edge.platform.core.rest.proxy;

public interface IProxySettingsProvider {

	boolean refreshSettings(boolean async);

}
