/*
 * Runs the preference client bundle against a local HTTP server. The domain, REST and client
 * activators start on one OsgiTestSupport context that supplies logger, proxy-mapping,
 * instrumentation, profile and config services, and the server keeps request bodies per path. The
 * synchronizer tests drive create, read, update and delete and check each recorded method, path,
 * bearer token, content type and body; pcc DOWN answers 503 to exercise error mapping and
 * fallback. The section tests build private extension registries. The document map and request
 * list are shared by all tests.
 */
package com.zendanix.edge.platform.core.preference.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.config.mapping.IProxyMappingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.preference.client.PreferenceClientService;
import com.zendanix.edge.platform.core.preference.client.exception.PreferenceClientServiceException;
import com.zendanix.edge.platform.core.preference.client.ui.IPreferenceSection;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl.BAInstrumentationContextService;
import com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl.EmptyBAInstrumentationHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jettison.json.JSONObject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bundle as the program joins it: its Activator and the REST bundle's started on a context
 * holding the logger, config and profile services, the client service registered as its DS
 * component does, and a preference store on 127.0.0.1 that keeps one JSON document per path.
 */
class PreferenceClientTest {

	private static final String KEY = "com.zendanix.edge.platform.optional.gdscon.sabre"; //$NON-NLS-1$

	private static final OsgiTestSupport osgi = new OsgiTestSupport();

	/** Documents by request path; requests as received: method, path, Authorization, Content-Type, body. */
	private static final Map<String, String> documents = new ConcurrentHashMap<>();
	/**
	 * Written by the server's handler thread and read by the test thread, so every access locks on
	 * the list itself.
	 */
	private static final List<String[]> received = new ArrayList<>();

	private static HttpServer server;

	@BeforeAll
	static void startBundles() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the service URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		// Every path under /prefs/ reaches answer, matching the selector configured below.
		server.createContext("/prefs/", PreferenceClientTest::answer); //$NON-NLS-1$
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort(); //$NON-NLS-1$

		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		osgi.services.put(IProxyMappingService.class.getName(), OsgiTestSupport.proxy(IProxyMappingService.class,
				(name, args) -> "getProxyObject".equals(name) ? java.net.Proxy.NO_PROXY : null)); //$NON-NLS-1$
		osgi.services.put(IBAInstrumentationContextService.class.getName(), new BAInstrumentationContextService());
		osgi.services.put(IBAInstrumenationEventHandler.class.getName(), new EmptyBAInstrumentationHandler());
		osgi.services.put(IProfileService.class.getName(),
				OsgiTestSupport.proxy(IProfileService.class, (name, args) -> "getAtk".equals(name) ? "ATK-1" : null)); //$NON-NLS-1$ //$NON-NLS-2$
		// url, selector and service combine into paths such as /prefs/v1/PCC1/AGENT1/<key>, the
		// form asserted in the tests.
		Map<String, Object> config = Map.of("url", url, "selector", "/prefs", "service", "/v1/", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				JsonAggregatePreferenceSynchronizer.CONNECT_TIMEOUT_KEY, 5000L, JsonAggregatePreferenceSynchronizer.READ_TIMEOUT_KEY, 5000L);
		osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
			// Local lookups in this bundle's scope and all global long lookups come from the map
			// and throw ConfigKeyNotFoundException for unknown keys. Other calls get the fixed
			// application id, the fixed user agent, or null.
			if (("getLocalProperty".equals(name) && Activator.PLUGIN_ID.equals(args[1])) || "getGlobalPropertyAsLong".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
				if (config.containsKey(args[0])) {
					return config.get(args[0]);
				}
				throw new ConfigKeyNotFoundException(String.valueOf(args[0]));
			}
			// what the REST bundle reads from the program's configuration
			return "getGlobalProperty".equals(name) && "applicationId".equals(args[0]) ? "EDGE-TEST" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: "getLocalProperty".equals(name) && "userAgent".equals(args[0]) ? "EdgeTest/1.0" : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}));
		// All three start on the same context, so what an earlier one puts there is visible to the
		// later ones.
		new com.zendanix.edge.platform.core.domain.Activator().start(osgi.context);
		new com.zendanix.edge.platform.core.rest.Activator().start(osgi.context);
		new Activator().start(osgi.context);
		// what the DS component OSGI-INF/preferenceClientService.xml does on first lookup
		osgi.services.put(PreferenceClientService.class.getName(), new PreferenceClientServiceImpl());
	}

	@AfterAll
	static void stopServer() {
		// stop(0) closes the server at once, without waiting for running exchanges.
		server.stop(0);
	}

	@Test
	void synchronizerUploadsReadsUpdatesAndDeletesTheAgentsDocument() throws Exception {
		// A fresh in-memory store. Only listed keys should be sent, which __not_listed checks
		// through the two-entry body asserted below.
		PreferenceStore store = new PreferenceStore();
		store.setValue("__ta_type", "FIXED"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setValue("__lniata", "AB12CD"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setValue("__not_listed", "x"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> keys = List.of("__ta_type", "__lniata"); //$NON-NLS-1$ //$NON-NLS-2$
		JsonAggregatePreferenceSynchronizer sync = new JsonAggregatePreferenceSynchronizer();

		assertTrue(sync.createPreference("PCC1", "AGENT1", KEY, keys, store)); //$NON-NLS-1$ //$NON-NLS-2$
		String[] post = last();
		assertEquals("POST", post[0]); //$NON-NLS-1$
		assertEquals("/prefs/v1/PCC1/AGENT1/" + KEY, post[1]); //$NON-NLS-1$
		assertEquals("Bearer ATK-1", post[2]); //$NON-NLS-1$
		assertEquals("application/json; charset=UTF-8", post[3]); //$NON-NLS-1$
		assertEquals(2, new JSONObject(post[4]).length());
		// The read turns the stored JSON into a map, here exactly the two uploaded values.
		assertEquals(Map.of("__ta_type", "FIXED", "__lniata", "AB12CD"), sync.readPreference("PCC1", "AGENT1", KEY)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertEquals("GET", last()[0]); //$NON-NLS-1$

		store.setValue("__lniata", "ZZ99ZZ"); //$NON-NLS-1$ //$NON-NLS-2$
		// PUT replaces the whole stored document with the store's current values, so the next read
		// sees ZZ99ZZ.
		sync.updatePreference("PCC1", "AGENT1", KEY, keys, store); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("PUT", last()[0]); //$NON-NLS-1$
		assertEquals("ZZ99ZZ", sync.readPreference("PCC1", "AGENT1", KEY).get("__lniata")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		sync.deletePreference("PCC1", "AGENT1", KEY); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("DELETE", last()[0]); //$NON-NLS-1$
		// After DELETE the server answers GET with {}, which reads as an empty map.
		assertTrue(sync.readPreference("PCC1", "AGENT1", KEY).isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void failedCallsBecomeServiceExceptionsWithTheStatusAndTheSynchronizerFallsBack() throws Exception {
		// The service is the one put in the context at startup and is called directly, so its
		// exceptions surface instead of the synchronizer's fallback.
		PreferenceClientService service = (PreferenceClientService) osgi.services.get(PreferenceClientService.class.getName());
		PreferenceClientServiceException e = assertThrows(PreferenceClientServiceException.class,
				() -> service.readPreference("DOWN", "AGENT1", KEY)); //$NON-NLS-1$ //$NON-NLS-2$
		// The HTTP status becomes the exception's code, and the REST layer's RestException is kept
		// as the cause.
		assertEquals(503, e.getCode());
		assertInstanceOf(RestException.class, e.getCause());
		assertEquals(503, assertThrows(PreferenceClientServiceException.class,
				() -> service.deletePreference("DOWN", "AGENT1", KEY)).getCode()); //$NON-NLS-1$ //$NON-NLS-2$

		JsonAggregatePreferenceSynchronizer sync = new JsonAggregatePreferenceSynchronizer();
		// The synchronizer absorbs the same failures: read gives an empty map and create returns
		// false.
		assertTrue(sync.readPreference("DOWN", "AGENT1", KEY).isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(sync.createPreference("DOWN", "AGENT1", KEY, List.of("a"), new PreferenceStore())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// a stored document that is not JSON reads as no preferences
		documents.put("/prefs/v1/PCC2/AGENT1/" + KEY, "not json"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(sync.readPreference("PCC2", "AGENT1", KEY).isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void sectionsOfOnePageComeFromTheDeclaredPointInPriorityOrder() throws Exception {
		// Template with container, priority and name; RecordingSection reads the name when the
		// registry creates it.
		String section = "<section section=\"" + RecordingSection.class.getName() + "\" container=\"%s\" priority=\"%s\" name=\"%s\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
		// Of four sections only the two on container page with numeric priorities remain, in
		// ascending priority: 5 before 20, although 20 was contributed first. The section with
		// priority high cannot be parsed and is dropped.
		assertEquals(List.of("early", "late"), //$NON-NLS-1$ //$NON-NLS-2$
				storeSectionsOfPage(String.format(section, "page", "20", "late") + String.format(section, "page", "5", "early") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
						+ String.format(section, "other", "1", "elsewhere") + String.format(section, "page", "high", "unparsable"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Test
	void sectionsOfOnePageWithTheSamePriorityAreAllKept() throws Exception {
		String section = "<section section=\"" + RecordingSection.class.getName() + "\" container=\"page\" priority=\"10\" name=\"%s\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
		// Equal priorities keep both sections in contribution order, so sorting does not drop
		// ties.
		assertEquals(List.of("first", "second"), //$NON-NLS-1$ //$NON-NLS-2$
				storeSectionsOfPage(String.format(section, "first") + String.format(section, "second"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Contributes the given section elements beside this bundle's plugin.xml and stores the
	 * sections that the provider gives for the container "page"; returns their names in order.
	 */
	private static List<String> storeSectionsOfPage(String sections) throws Exception {
		// The same token serves as master token for each addContribution below.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// plugin.xml is read from the working directory, which must be the bundle root; the
		// contribution below extends the section point from it.
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) { //$NON-NLS-1$
			registry.addContribution(pluginXml, new RegistryContributor("1", Activator.PLUGIN_ID, null, null), false, //$NON-NLS-1$
					"plugin.xml", null, token); //$NON-NLS-1$
		}
		// Wraps the given section elements in one extension of the section point, contributed
		// under its own contributor id.
		String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>" //$NON-NLS-1$
				+ "<extension point=\"com.zendanix.edge.platform.core.prefrence.client.ui.section\">" //$NON-NLS-1$
				+ sections + "</extension></plugin>"; //$NON-NLS-1$
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor("2", "test", null, null), false, "test", null, token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The override confines the provider to this private registry, so contributions from other
		// calls cannot leak in.
		PreferenceSectionProvider provider = new PreferenceSectionProvider() {
			@Override
			protected IExtensionRegistry getExtensionRegistry() {
				return registry;
			}
		};
		// stored is static, so it is cleared first; the returned list is that same shared list.
		RecordingSection.stored.clear();
		for (IPreferenceSection s : provider.getPreferenceSections("page")) { //$NON-NLS-1$
			s.storeLocally();
		}
		return RecordingSection.stored;
	}

	/** A contributed section that records its name when asked to store. */
	public static class RecordingSection implements IPreferenceSection, IExecutableExtension {
		/**
		 * Static because the registry creates the instances; storeSectionsOfPage reads the names
		 * from here.
		 */
		static final List<String> stored = new ArrayList<>();
		private String name;

		@Override
		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
			// Called by the registry when it creates the section, before storeLocally is called.
			name = config.getAttribute("name"); //$NON-NLS-1$
		}

		@Override
		public void storeLocally() {
			stored.add(name);
		}

		@Override
		public void createSectionContent(Composite composite) {
		}

		@Override
		public void addListeners(EventListener... listeners) {
		}

		@Override
		public void storeRemotely() {
		}

		@Override
		public void initializeDefaults() {
		}

		@Override
		public boolean hasErrors() {
			return false;
		}
	}

	private static String[] last() {
		synchronized (received) {
			// Throws when nothing has been received yet; callers use it only right after a
			// request.
			return received.get(received.size() - 1);
		}
	}

	/** The preference store: one JSON document per path; pcc DOWN answers 503. */
	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (received) {
			received.add(new String[] { method, path, exchange.getRequestHeaders().getFirst("Authorization"), //$NON-NLS-1$
					exchange.getRequestHeaders().getFirst("Content-Type"), body }); //$NON-NLS-1$
		}
		int status = 200;
		String answer = ""; //$NON-NLS-1$
		// pcc DOWN fails every method with 503 before the documents are touched.
		if (path.startsWith("/prefs/v1/DOWN/")) { //$NON-NLS-1$
			status = 503;
			answer = "unavailable"; //$NON-NLS-1$
		} else if ("GET".equals(method)) { //$NON-NLS-1$
			answer = documents.getOrDefault(path, "{}"); //$NON-NLS-1$
		} else if ("DELETE".equals(method)) { //$NON-NLS-1$
			documents.remove(path);
		} else {
			// POST and PUT both store the body as-is, with no JSON check and no check that the
			// path exists.
			documents.put(path, body);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells HttpServer that no body follows, as after DELETE and writes.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
