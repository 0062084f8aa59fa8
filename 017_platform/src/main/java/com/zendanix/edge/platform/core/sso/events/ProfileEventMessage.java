package com.zendanix.edge.platform.core.sso.events;

/**
 * EventMessage used when some profile related action happens.
 * 
 */
public class ProfileEventMessage {

	/**
	 * Null until setAction is called, so a freshly built message carries no action and getAction
	 * returns null.
	 */
	private ACTION action;
	
	/**
	 * Simple enum used for action of profile event message 
	 */
	public enum ACTION {
		/**
		 * Constant which means "sign in" action happened
		 */
		SIGN_IN,
		/**
		 * Constant which means "sign out" action happened
		 */
		SIGN_OFF,
		/**
		 * Constant which means that application has been closed
		 */
		CLOSE_APPLICATION
	}

	/**
	 * Getter for action
	 * @return action
	 */
	public ACTION getAction() {
		return action;
	}
	
	
	/**
	 * Setter for action
	 * @param action
	 */
	public void setAction(ACTION action) {
		this.action = action;
	}

	
}
