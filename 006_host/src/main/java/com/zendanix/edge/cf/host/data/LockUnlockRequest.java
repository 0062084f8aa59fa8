/*
 * Names a lock either by an external id given at construction or by an internal id set later, and
 * getLockId picks between them. An optional timeout manager receives the create and destroy calls,
 * which do nothing when no manager is set.
 */
package com.zendanix.edge.cf.host.data;

import com.zendanix.edge.cf.model.IRequest;

public class LockUnlockRequest implements IRequest {
	private Long lockId = -1L;
	private Long internalLockId = -1L;
	private ITimeoutManager manager;
	public static final long LOCK_TIMEOUT = 60;
	public static final long LOCK_WAITING_TIMEOUT = 60;

	public LockUnlockRequest() {
		this(-1);
	}

	public LockUnlockRequest(long id) {
		this.lockId = id;
	}

	public long getLockId() {
		if (lockId == null)
			lockId = -1L;
		if (internalLockId == null)
			internalLockId = -1L;

		// Example: lockId 7 returns 7 whatever the internal id is; lockId -1 with internal id 5
		// returns 5; both at -1 return -1.
		return isExternalLock() ? lockId : internalLockId;
	}

	public boolean isExternalLock() {
		if (lockId != -1L)
			return true;
		return false;
	}

	public void setInternalLockId(long internalLockId) {
		this.internalLockId = internalLockId;

	}

	@Override
	public LockUnlockRequest clone() {		
		// Copies only lockId; the internal id and the manager are not carried over.
		return new LockUnlockRequest(lockId);
	}

	public void createTimeout() {
		if (manager != null)
			manager.createTimeout();
	}

	public void destroyTimeout() {
		if (manager != null)
			manager.destroyTimeout();
	}

	public void setManager(ITimeoutManager manager) {
		this.manager = manager;
	}

	public interface ITimeoutManager {

		public void createTimeout();

		public void destroyTimeout();
	}
}
