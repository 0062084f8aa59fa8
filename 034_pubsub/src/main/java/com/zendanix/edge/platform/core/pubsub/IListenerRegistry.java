package com.zendanix.edge.platform.core.pubsub;

/**
 * Pub/Sub listener registry interface
 * 
 */
public interface IListenerRegistry {
	/**
	 * Registers the specified <strong>listener</strong> for listening to the
	 * specified <strong>message</strong>.<br>
	 * Messages received from the specified <strong>message</strong> will be
	 * passed to the {@link IMessageListener#onMessage(Message)} method of <strong>listener</strong>.
	 * 
	 * @param message the message to listen to
	 * @param listener the listener that will receive messages
	 */
	public void registerListener(Message<?> message,
			IMessageListener<?> listener);

	/**
	 * Unregisters the specified <strong>listener</strong> from listening to the
	 * specified <strong>message</strong>.<br>
	 * 
	 * <p><strong>listener</strong> will no longer receive messages sent by
	 * <strong>message</strong>.</p>
	 * 
	 * @param message the message to listen to
	 * @param listener the listener that will no longer receive messages
	 */
	public void unregisterListener(Message<?> message,
			IMessageListener<?> listener);
	
	/**
	 * <p>Checks whether the specified <strong>listener</strong> is already
	 * registered to listen to the specified <strong>message</strong>.
	 * 
	 * @param message
	 * @param listener
	 * @return whether the specified <strong>listener</strong> is already registered
	 */
	public boolean isListenerRegistered(Message<?> message,
			IMessageListener<?> listener);
}
