/*
 * Keeps the S02 error flag in a plain field that starts false. Enable and disable just overwrite
 * it, and isS02Error reads it back.
 */
package com.zendanix.edge.cf.core.registry.error;

public class S02ErrorStateService implements IS02ErrorStateService {

	private boolean s02Error = false;

	@Override
	public boolean isS02Error() {
		return s02Error;
	}

	@Override
	public void enableS02Error() {
		this.s02Error = true;
	}

	@Override
	public void disableS02Error() {
		this.s02Error = false;
	}

}
