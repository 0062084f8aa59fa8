/*
 * Pairs command text with the inherited lock id; a command built without a lock id keeps the
 * parent's -1.
 */
package com.zendanix.edge.cf.host.data;

public class HostCommand extends LockUnlockRequest {
	
	private String text;
	
		
	public HostCommand(){
		super();
	}
	
	public HostCommand(String text){
		this.text=text;
	}
	
	public HostCommand(long lockId, String text) {
		super(lockId);
		this.text=text;

	}
	
	/**
	 * return text
	 */
	public String getText() {
		return text;
	}


	@Override
	public HostCommand clone() {
		// Passes getLockId(), so when no external id is set, the internal lock id becomes the
		// copy's lockId.
		return new HostCommand(this.getLockId(),this.text);
					
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "HostCommand [text=" + text + ", lockId=" + this.getLockId()
				+ "]";
	}




}
