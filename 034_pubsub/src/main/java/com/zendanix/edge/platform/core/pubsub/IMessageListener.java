package com.zendanix.edge.platform.core.pubsub;

/**
 * Pub/Sub message listener interface
 * 
 * @param <T> the message data type associated to this message listener
 */
public interface IMessageListener<T> {
	/**
	 * Tells what to do once this listener receives a message from the publisher.
	 * 
	 * @param message the message sent by the publisher
	 */
	public void onMessage(Message<T> message);
	
	/**
	 * Compared with the message's publisher ID when publishing; a listener whose ID equals it does
	 * not receive the message.
	 */
	public String getBundleId();
}
