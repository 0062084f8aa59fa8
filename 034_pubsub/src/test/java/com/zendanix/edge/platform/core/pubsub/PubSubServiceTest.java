/*
 * Checks delivery by the publish/subscribe service. A single service instance, obtained by
 * starting the bundle's Activator once, is shared by all tests. Every test registers its listeners
 * with a key message and unregisters them at the end. Listeners match on the key's data type,
 * action and active context, and a publisher never gets its own message. The active context
 * belongs to a singleton handler, so it is reset after every test.
 */
package com.zendanix.edge.platform.core.pubsub;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.pubsub.impl.context.PubSubContextHandler;

class PubSubServiceTest {

	private static IPubSubService service;

	/** Records the data of every message it receives. */
	private static final class Recorder implements IMessageListener<Object> {
		final String bundleId;
		final List<Object> received = new ArrayList<>();

		Recorder(String bundleId) {
			this.bundleId = bundleId;
		}

		@Override
		public void onMessage(Message<Object> message) {
			received.add(message.getData());
		}

		@Override
		public String getBundleId() {
			return bundleId;
		}
	}

	@BeforeAll
	static void startBundle() throws Exception {
		OsgiTestSupport osgi = new OsgiTestSupport();
		// The Activator is given only a logger here, and the service it registers is then read
		// back from the same map.
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		new Activator().start(osgi.context);
		service = (IPubSubService) osgi.services.get(IPubSubService.class.getName());
	}

	@AfterEach
	void defaultContext() {
		// One test switches to the "Other" context; without this reset, later tests would publish
		// into that context and their listeners, registered under "Default", would receive
		// nothing.
		PubSubContextHandler.getInstance().activateContext("Default");
	}

	/**
	 * Builds both registration keys and published messages; keys pass a null publisher since only
	 * their data type and action are used for matching.
	 */
	private static <T> Message<T> message(T data, PubSubAction action, String publisherId) {
		Message<T> message = new Message<>();
		message.setData(data);
		message.setAction(action);
		message.setPublisherId(publisherId);
		return message;
	}

	@Test
	void deliversToSubscriberAndNotToUnsubscribedOne() {
		Recorder subscribed = new Recorder("bundle.a");
		Recorder unsubscribed = new Recorder("bundle.b");
		// Only the String type of the empty data matters for the key, not its value.
		Message<String> key = message("", PubSubAction.WRITE, null);
		service.getListenerRegistry().registerListener(key, subscribed);
		service.getListenerRegistry().registerListener(key, unsubscribed);
		// Unregistering b leaves a registered, so only a must see the message published next.
		service.getListenerRegistry().unregisterListener(key, unsubscribed);

		service.publish(message("signed out", PubSubAction.WRITE, "bundle.publisher"));

		assertEquals(List.of("signed out"), subscribed.received);
		assertTrue(unsubscribed.received.isEmpty());
		service.getListenerRegistry().unregisterListener(key, subscribed);
	}

	@Test
	void deliversOnlyOnDataTypeContextAndActionMatchAndSkipsThePublisher() {
		Recorder listener = new Recorder("bundle.a");
		// A plain Object as key data makes the listener match any data type, such as the String
		// published next.
		Message<Object> key = message(new Object(), PubSubAction.WRITE, null);
		service.getListenerRegistry().registerListener(key, listener);

		service.publish(message("subtype", PubSubAction.WRITE, "bundle.p"));
		// Skipped because the action is READ and the key asks for WRITE.
		service.publish(message("other action", PubSubAction.READ, "bundle.p"));
		// Skipped because the publisher id is the listener's own bundle id "bundle.a".
		service.publish(message("own message", PubSubAction.WRITE, "bundle.a"));
		PubSubContextHandler.getInstance().activateContext("Other");
		// Skipped because the listener was registered while "Default" was active.
		service.publish(message("other context", PubSubAction.WRITE, "bundle.p"));

		assertEquals(List.of("subtype"), listener.received);
		service.getListenerRegistry().unregisterListener(key, listener);
	}

	@Test
	void rejectsMessagesWithoutDataOrPublisherAndDoubleRegistration() {
		Recorder listener = new Recorder("bundle.a");
		Message<String> key = message("", PubSubAction.WRITE, null);
		IListenerRegistry registry = service.getListenerRegistry();

		assertThrows(IllegalArgumentException.class, () -> registry.registerListener(message(null, PubSubAction.WRITE, null), listener));
		assertThrows(IllegalArgumentException.class, () -> service.publish(message("x", PubSubAction.WRITE, null)));
		registry.registerListener(key, listener);
		// Registering the same listener again fails even with a different key; the two payloads
		// differ in value but are both Strings.
		assertThrows(RuntimeException.class, () -> registry.registerListener(message("y", PubSubAction.WRITE, null), listener));
		registry.unregisterListener(key, listener);
		// A second unregister of the same listener also fails.
		assertThrows(RuntimeException.class, () -> registry.unregisterListener(key, listener));
	}
}
