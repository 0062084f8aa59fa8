/*
 * Wraps the lock id a lock request produced; clone builds a new response with the same id.
 */
package com.zendanix.edge.cf.host.data;

import com.zendanix.edge.cf.model.IResponse;

public class LockResponse implements IResponse {

	private long lockId;

	public LockResponse(long lockId) {
		this.lockId = lockId;
	}

	public long getLockId() {
		return lockId;
	}

	@Override
	public LockResponse clone() {
		return new LockResponse(lockId);
	}	
}
