/*
 * Exposes a boolean S02 error flag that can be switched on, switched off and queried.
 */
package com.zendanix.edge.cf.core.registry.error;

public interface IS02ErrorStateService {
	boolean isS02Error();
	void enableS02Error();
	void disableS02Error();
}
