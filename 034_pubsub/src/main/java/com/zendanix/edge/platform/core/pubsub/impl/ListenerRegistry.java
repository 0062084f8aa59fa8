package com.zendanix.edge.platform.core.pubsub.impl;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.pubsub.Activator;
import com.zendanix.edge.platform.core.pubsub.IListenerRegistry;
import com.zendanix.edge.platform.core.pubsub.IMessageListener;
import com.zendanix.edge.platform.core.pubsub.Message;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Pub/Sub listener registry interface implementation.
 * <p>This implementation has been intended to be run in
 * a single thread. Once multiple threads will need to
 * be supported more elaboration concerning concurrency 
 * issues must be considered.
 * <p>
 * The internal <code>listeners</code> collection must be re-assigned each
 * time it is modified in order to assure integrity during
 * subscribers iteration in 
 * {@link com.zendanix.edge.platform.core.pubsub.impl.ListenerRegistry#publish(Message)}
 * 
 *
 */
public class ListenerRegistry implements IListenerRegistry {
	/**
	 * Resolved at class load through the activator, which must have opened its logger tracker.
	 */
	private static final ILoggerService logger = Activator.getDefault()
			.getLoggerService();

	/**
	 * Keys are grouped by data class, context and action, not by data value.
	 */
	private Map<Message<?>, Collection<IMessageListener<?>>> listeners;
	
	public ListenerRegistry() {
		this.listeners = new HashMap<Message<?>, Collection<IMessageListener<?>>>();
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	public boolean isListenerRegistered(Message<?> message,
			IMessageListener<?> listener) {
		// Null data would make the key compare by identity, so a new message could never find an
		// existing entry.
		if (message.getData() == null) {
			throw new IllegalArgumentException("Message data cannot be null");
		}
		
		boolean isRegistered = listeners.containsKey(message);
		if (isRegistered) {
			Collection<IMessageListener<?>> msgListeners = listeners
					.get(message);
			isRegistered = msgListeners.contains(listener);
		}

		return isRegistered;
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	public synchronized void registerListener(Message<?> message,
			IMessageListener<?> listener) {
		if (message.getData() == null) {
			throw new IllegalArgumentException("Message data cannot be null");
		}
		// Each listener is registered at most once per key.
		if (isListenerRegistered(message, listener)) {
			throw new RuntimeException("Listener already registered");
		}
		
		boolean containsMessage = listeners.containsKey(message);
		if (containsMessage) {
			// Copy-on-write: a new set replaces the old one, so a publish already iterating the
			// old set is not disturbed. Replacing the value of an existing key is not a structural
			// change to the map.
			Collection<IMessageListener<?>> msgListeners = listeners
					.get(message);
			Collection<IMessageListener<?>> newMsgListeners = new HashSet<IMessageListener<?>>();
			newMsgListeners.addAll(msgListeners);
			newMsgListeners.add(listener);
			listeners.put(message, newMsgListeners);
		} else {
			// Adding a key would change the map being iterated by publish, so a copy is built and
			// then swapped in.
			Map<Message<?>, Collection<IMessageListener<?>>> newListeners = new HashMap<Message<?>, Collection<IMessageListener<?>>>();
			newListeners.putAll(listeners);
			Collection<IMessageListener<?>> newMsgListeners = new HashSet<IMessageListener<?>>();
			newMsgListeners.add(listener);
			newListeners.put(message, newMsgListeners);
			listeners = newListeners;
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public synchronized void unregisterListener(Message<?> message,
			IMessageListener<?> listener) {
		if (message.getData() == null) {
			throw new IllegalArgumentException("Message data cannot be null");
		}
		if (!isListenerRegistered(message, listener)) {
			throw new RuntimeException("Listener not registered");
		}
		
		Collection<IMessageListener<?>> msgListeners = listeners.get(message);
		// Removing the last listener drops the key through a swapped-in copy of the map, for the
		// same reason.
		if (msgListeners.size() == 1) {
			Map<Message<?>, Collection<IMessageListener<?>>> newListeners = new HashMap<Message<?>, Collection<IMessageListener<?>>>();
			newListeners.putAll(listeners);
			newListeners.remove(message);
			listeners = newListeners;
		} else {
			Collection<IMessageListener<?>> newMsgListeners = new HashSet<IMessageListener<?>>();
			newMsgListeners.addAll(msgListeners);
			newMsgListeners.remove(listener);
			listeners.put(message, newMsgListeners);
		}
	}
	
	/**
	 * Sends the specified {@link Message} to all the subscribers
	 * for this specific message and listener registry, except for
	 * the publisher.
	 * 
	 * @param publishedMessage the message to publish
	 */
	public void publish(Message<?> publishedMessage) {
		logger.fine("Publishing message " + publishedMessage);
		if (publishedMessage.getData() == null) {
			throw new IllegalArgumentException("Published message data cannot be null");
		}
		if (publishedMessage.getPublisherId() == null) {
			throw new IllegalArgumentException("Publisher ID cannot be null");
		}
		// this iteration is possible because the keySet of listeners is not
		// modified as a whole collection by register/unregister methods calls
		// i.e listeners is re-assigned with an entirely new Map instance
		for (Message<?> message : listeners.keySet()) {
			if (publishedMessage.match(message)) {
				logger.finer("Published message matches " + message);
				// this iteration is possible because the values of listeners
				// are not modified as a whole collection by
				// register/unregister methods calls
				// i.e listeners values are re-assigned with an entirely new
				// collection instance
				Collection<IMessageListener<?>> localListeners = listeners.get(message);
				// A listener may have removed this key's last listener during this publish.
				if (localListeners == null) {
					continue;
				}
				for (IMessageListener listener : localListeners) {
					// getBundleId must not return null here.
					if (!listener.getBundleId().equals(publishedMessage.getPublisherId())) {
						logger.finest("Sending message to listener " + listener.getClass().getName());
						try {
							listener.onMessage(publishedMessage);
						} catch (Exception e) {
							logger.warning("problem while publishing message", e);
						}
					}
				}
			}
		}
	}
}
