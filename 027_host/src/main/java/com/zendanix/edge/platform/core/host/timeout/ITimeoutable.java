/*
 * Callback that Timeout calls, under this object's monitor, on expiry.
 */
package com.zendanix.edge.platform.core.host.timeout;

public interface ITimeoutable {
	
	public void timeout();
}
