/*
 * Carries the id of the lock to release, which is -1 when the request is built without one; it
 * also implements IThresholdSkippable.
 */
package com.zendanix.edge.cf.host.data;

import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IThresholdSkippable;

public class UnlockRequest implements IRequest,IThresholdSkippable {
	private long lockId=-1;
	
	public UnlockRequest(){
		
	}
	
	public UnlockRequest(long lockId) {
		this.lockId = lockId;
	}

	public long getId() {
		return lockId;
	}

	@Override
	public UnlockRequest clone() {		
		return new UnlockRequest(lockId);
	}

	
	

}
