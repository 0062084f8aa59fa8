package com.zendanix.edge.platform.core.pubsub;

/**
 * A pubsub action indicates how the pubsub message data was obtained or how it
 * was changed/updated.
 */
public enum PubSubAction {
	/**
	 * An eventbus action of type <code>READ</code> indicates the
	 * event data was retrieved from the data store and is not a new value.
	 */
	READ,

	/**
	 * An eventbus action of type <code>WRITE</code> indicates the
	 * event data is a new value or it indicates that the data store has been changed.
	 */
	WRITE,

	/**
	 * An eventbus action of type <code>UNKNOWN</code> indicates that no 
	 * validations or checks should be performed on the action.
	 */
	UNKNOWN;
}
