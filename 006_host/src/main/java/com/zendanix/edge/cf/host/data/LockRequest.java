package com.zendanix.edge.cf.host.data;

import com.zendanix.edge.cf.model.IRequest;

public class LockRequest implements IRequest {
	/**
	 * Boxed so that "not set" can be told apart: null unless a constructor supplied a value.
	 */
	private Long timeout;
	private Long waitingTimeout;
	public LockRequest(long timeout){
		this.timeout=timeout;
	}
	
	/**
	 * Sets timeout through the one-argument constructor, then waitingTimeout.
	 */
	public LockRequest(long timeout, long waitingTimeout){
		this(timeout);
		this.waitingTimeout=waitingTimeout;
	}
	/**
	 * Leaves both timeouts null.
	 */
	public LockRequest(){
		
	}

	
	/**
	 * return timeout
	 */
	public Long getTimeout() {
		return timeout;
	}

	/**
	 * return waitingTimeout
	 */
	public Long getWaitingTimeout() {
		return waitingTimeout;
	}
	
	@Override
	public LockRequest clone() {
		// copy the fields directly so that unset (null) timeouts stay unset
		LockRequest cloned = new LockRequest();
		cloned.timeout=timeout;
		cloned.waitingTimeout=waitingTimeout;
		return cloned;
	}	
}
