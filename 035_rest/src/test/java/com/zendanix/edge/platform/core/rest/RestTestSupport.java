/*
 * Test helpers for the REST bundle. startActivator fills the shared services map with the services
 * the REST Activator looks up, then starts the domain Activator and the REST Activator on the same
 * context. startServer binds an HttpServer to a free local port with one handler per path. Each
 * handler stores the request under its path in received before the answer runs, and the tests read
 * it from there.
 */
package com.zendanix.edge.platform.core.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.mapping.IProxyMappingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl.BAInstrumentationContextService;
import com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl.EmptyBAInstrumentationHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleContext;

/**
 * Test support: the shared bundle context without a framework, as this bundle sees it, so the
 * bundle's Activator can be started in a plain JVM with the services it finds in the running
 * program; and a local HTTP server on 127.0.0.1 that records what it receives.
 */
final class RestTestSupport {

	/**
	 * The config service below returns these values, and the tests compare the sent headers
	 * against them.
	 */
	static final String USER_AGENT = "EdgeTest/1.0";
	static final String APPLICATION_ID = "TESTAPP";

	private final OsgiTestSupport osgi = new OsgiTestSupport();

	/** Services by class name: those given, plus those the Activator registers. */
	final Map<String, Object> services = osgi.services;

	final BundleContext context = osgi.context("com.zendanix.edge.platform.core.rest");

	/** Starts the REST Activator with the services the program has registered before it. */
	Activator startActivator() throws Exception {
		services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		services.put(IProxyMappingService.class.getName(),
				OsgiTestSupport.proxy(IProxyMappingService.class, (name, args) -> name.equals("getProxyObject") ? java.net.Proxy.NO_PROXY : null));
		services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
			// Only the local "userAgent" and the global "applicationId" properties have values;
			// any other lookup gets null.
			if (name.equals("getLocalProperty") && "userAgent".equals(args[0])) {
				return USER_AGENT;
			}
			return name.equals("getGlobalProperty") && "applicationId".equals(args[0]) ? APPLICATION_ID : null;
		}));
		BAInstrumentationContextService contextService = new BAInstrumentationContextService();
		services.put(IBAInstrumentationContextService.class.getName(), contextService);
		services.put(IBAInstrumenationEventHandler.class.getName(), new EmptyBAInstrumentationHandler());
		// The domain Activator is started first on the same context, so whatever it registers into
		// services is there when the REST Activator starts.
		new com.zendanix.edge.platform.core.domain.Activator().start(context);
		Activator activator = new Activator();
		activator.start(context);
		return activator;
	}

	/** A request as the server received it. */
	static final class Received {
		final String method;
		final Map<String, List<String>> headers;
		final String body;

		Received(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			headers = exchange.getRequestHeaders();
			// The body is read here, before the answer is sent, because the request stream belongs
			// to this exchange.
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}

		String header(String name) {
			List<String> values = headers.get(name);
			// Null when the header is absent; several values are joined with ";". The exchange's
			// Headers map normalizes key case, so "Content-Type" is found however the client wrote
			// it.
			return values == null ? null : String.join(";", values);
		}
	}

	/** Answer of the local server for one path. */
	interface Answer {
		void answer(HttpExchange exchange) throws IOException;
	}

	/**
	 * Keyed by path, so a second request to the same path replaces the first. Concurrent because
	 * handlers run on the server's threads while the test reads.
	 */
	final Map<String, Received> received = new ConcurrentHashMap<>();
	private HttpServer server;

	String startServer(Map<String, Answer> answers) throws IOException {
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answers.forEach((path, answer) -> server.createContext(path, exchange -> {
			received.put(path, new Received(exchange));
			answer.answer(exchange);
			// Closing the exchange ends the response even when the answer did not close the body
			// stream.
			exchange.close();
		}));
		server.start();
		// The URL is built from the port actually bound, not from the requested 0.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void stopServer() {
		// Null when the test failed before startServer ran.
		if (server != null) {
			server.stop(0);
		}
	}

	static void send(HttpExchange exchange, int status, String body, String... headers) throws IOException {
		// Headers come as name/value pairs; an odd count makes headers[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length is in bytes, not characters. For an empty body the length is 0, which makes
		// HttpServer use chunked transfer; the empty body still arrives.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
