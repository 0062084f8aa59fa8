/*
 * Checks LocalEventContainer and LocalRegistrarEventHandler against a hand-built bundle context.
 * The recorder's storage root is a temporary configuration directory, and events are kept in one
 * file per signed-in user, named from PCC and agent id. Each test starts and stops a fresh
 * Activator, and it waits on the job manager before checking the files, so any background writes
 * have finished.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.cf.common.utilities.WebServicesEventInstrumentation;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.local.Activator;
import com.zendanix.edge.platform.optional.instrumentation.local.IEventContainer;
import com.zendanix.edge.platform.optional.instrumentation.local.LocalEvent;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

class LocalEventContainerTest {

	/**
	 * JUnit gives each test a new empty directory, so no test sees files left by another.
	 */
	@TempDir
	Path configurationDir;

	/** The signed-in profile: null until the test signs in. */
	private String pcc;
	private String agentId;

	private final Map<String, Object> services = new HashMap<>();
	private BundleContext context;
	private Activator activator;

	@BeforeEach
	void startBundle() throws Exception {
		// The recorder's files appear under this path, in a folder named after the plug-in id.
		System.setProperty("app.configuration.path", configurationDir.toString());
		services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// The proxy reads pcc and agentId on every call, so setting the fields mid-test acts as a
		// sign-in.
		services.put(IProfileService.class.getName(), OsgiTestSupport.proxy(IProfileService.class,
				(name, args) -> name.equals("getPcc") ? pcc : name.equals("getAgentId") ? agentId : null));
		// a bundle context whose bundle leads back to it, as AbstractEdgePlugin's lookups need
		Bundle bundle = OsgiTestSupport.proxy(Bundle.class, (name, args) -> name.equals("getBundleContext") ? context : null);
		// getServiceReference returns a reference whose getProperty answers any key with the
		// requested class name, so getService can read it back as objectClass and look the service
		// up in the map.
		context = OsgiTestSupport.proxy(BundleContext.class, (name, args) -> {
			switch (name) {
			case "getBundle":
				return bundle;
			case "getServiceReference":
				return services.containsKey(args[0]) ? OsgiTestSupport.proxy(org.osgi.framework.ServiceReference.class,
						(n, a) -> n.equals("getProperty") ? args[0] : null) : null;
			case "getService":
				return services.get(((org.osgi.framework.ServiceReference<?>) args[0]).getProperty("objectClass"));
			default:
				return null;
			}
		});
		activator = new Activator();
		activator.start(context);
	}

	@AfterEach
	void stopBundle() throws Exception {
		activator.stop(context);
		// Cleared so the temporary path does not leak into tests that run later in the same JVM.
		System.clearProperty("app.configuration.path");
	}

	private static Map<String, Object> parameters(Object value) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("value", value);
		return parameters;
	}

	@Test
	void eventsAreHeldUntilSignInThenStoredForTheUser() throws Exception {
		IEventContainer container = new LocalEventContainer();
		services.put(IEventContainer.class.getName(), container);
		LocalRegistrarEventHandler handler = new LocalRegistrarEventHandler();

		// No profile is signed in yet, so this event cannot go to a user file and is held until
		// one is.
		handler.handleEvent(EventTypes.APP_START, parameters("before sign-in"), "test");
		pcc = "K9TQ";
		agentId = "7301";
		handler.handleEvent(EventTypes.APP_START, parameters("after sign-in"), "test", ZonedDateTime.now());
		// join(null, null) waits for every job the job manager runs, so the write to K9TQ_7301.dat
		// has finished before the file is checked.
		Job.getJobManager().join(null, null);

		Path file = configurationDir.resolve("com.zendanix.edge.platform.optional.instrumentation.local").resolve("K9TQ_7301.dat");
		assertTrue(Files.exists(file));
		// a new container (next start of the program) reads both events back from the user's file
		assertEquals(container.getEvents().size(), new LocalEventContainer().getEvents().size());
		assertEquals(2, container.getEvents().size());

		container.clear();
		// clear removes the user's file, which is checked only after its job has finished.
		Job.getJobManager().join(null, null);
		assertFalse(Files.exists(file));
	}

	@Test
	void webServiceCallEventsAreLoadedAgainOnTheNextStart() throws Exception {
		IEventContainer container = new LocalEventContainer();
		services.put(IEventContainer.class.getName(), container);
		pcc = "K9TQ";
		agentId = "7303";
		Bundle redApp = OsgiTestSupport.proxy(Bundle.class, (name, args) -> name.equals("getVersion")
				? Version.parseVersion("1.2.3") : name.equals("getSymbolicName") ? "com.example.redapp" : null);
		// Parameters built the way a web-service request event carries them, using a bundle with a
		// version and a symbolic name.
		Map<String, Object> parameters = WebServicesEventInstrumentation.prepareInstrumentationEvent("redapp", redApp,
				"PingRQ", "1.0", "example");
		new LocalRegistrarEventHandler().handleEvent(EventTypes.ON_REQUEST_SEND, parameters, "test");
		Job.getJobManager().join(null, null);

		List<LocalEvent> loaded = new ArrayList<>(new LocalEventContainer().getEvents());
		assertEquals(1, loaded.size());
		// Equal maps show that every parameter survives writing to the file and reading it back.
		assertEquals(parameters, loaded.get(0).getParameters());
	}

	@Test
	void storedEventsWithForeignClassesAreNotLoaded() throws Exception {
		pcc = "K9TQ";
		agentId = "7302";
		Path dir = Files.createDirectories(configurationDir.resolve("com.zendanix.edge.platform.optional.instrumentation.local"));
		LocalEvent event = new LocalEvent();
		event.setEventType(EventTypes.APP_START);
		// The parameter is a java.net.URI, which the container's reader refuses.
		event.setParameters(parameters(URI.create("http://127.0.0.1/")));
		List<LocalEvent> events = new ArrayList<>();
		events.add(event);
		// Written with plain Java serialization, like a list of events saved by the container, to
		// the file named from the signed-in PCC and agent.
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve("K9TQ_7302.dat")))) {
			out.writeObject(events);
		}

		// The file exists and is well formed, yet its foreign class makes the container load
		// nothing from it.
		assertTrue(new LocalEventContainer().getEvents().isEmpty());
	}
}
