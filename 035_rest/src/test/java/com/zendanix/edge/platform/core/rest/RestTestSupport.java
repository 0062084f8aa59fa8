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

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Test support: a bundle context without a framework that holds services by class name, so the
 * bundle's Activator can be started in a plain JVM with the services it finds in the running
 * program; and a local HTTP server on 127.0.0.1 that records what it receives.
 */
final class RestTestSupport {

	static final String USER_AGENT = "EdgeTest/1.0";
	static final String APPLICATION_ID = "TESTAPP";

	/** Services by class name: those given, plus those the Activator registers. */
	final Map<String, Object> services = new HashMap<>();

	final BundleContext context = proxy(BundleContext.class, (name, args) -> {
		switch (name) {
		case "createFilter":
			return FrameworkUtil.createFilter((String) args[0]);
		case "getServiceReferences":
		case "getAllServiceReferences":
			return services.containsKey(args[0]) ? new ServiceReference<?>[] { reference((String) args[0]) } : null;
		case "getServiceReference":
			return services.containsKey(args[0]) ? reference((String) args[0]) : null;
		case "getService":
			return services.get(((ServiceReference<?>) args[0]).getProperty("objectClass"));
		case "registerService":
			services.put((String) args[0], args[1]);
			return proxy(ServiceRegistration.class, (n, a) -> n.equals("unregister") ? services.remove(args[0]) : null);
		case "getBundle":
			return bundle();
		default:
			return null;
		}
	});

	/** Starts the REST Activator with the services the program has registered before it. */
	Activator startActivator() throws Exception {
		services.put(ILoggerService.class.getName(), proxy(ILoggerService.class, (name, args) -> null));
		services.put(IProxyMappingService.class.getName(),
				proxy(IProxyMappingService.class, (name, args) -> name.equals("getProxyObject") ? java.net.Proxy.NO_PROXY : null));
		services.put(IConfigService.class.getName(), proxy(IConfigService.class, (name, args) -> {
			if (name.equals("getLocalProperty") && "userAgent".equals(args[0])) {
				return USER_AGENT;
			}
			return name.equals("getGlobalProperty") && "applicationId".equals(args[0]) ? APPLICATION_ID : null;
		}));
		BAInstrumentationContextService contextService = new BAInstrumentationContextService();
		services.put(IBAInstrumentationContextService.class.getName(), contextService);
		services.put(IBAInstrumenationEventHandler.class.getName(), new EmptyBAInstrumentationHandler());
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
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}

		String header(String name) {
			List<String> values = headers.get(name);
			return values == null ? null : String.join(";", values);
		}
	}

	/** Answer of the local server for one path. */
	interface Answer {
		void answer(HttpExchange exchange) throws IOException;
	}

	final Map<String, Received> received = new ConcurrentHashMap<>();
	private HttpServer server;

	String startServer(Map<String, Answer> answers) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answers.forEach((path, answer) -> server.createContext(path, exchange -> {
			received.put(path, new Received(exchange));
			answer.answer(exchange);
			exchange.close();
		}));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	static void send(HttpExchange exchange, int status, String body, String... headers) throws IOException {
		for (int i = 0; i < headers.length; i += 2) {
			exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private ServiceReference<?> reference(String clazz) {
		return proxy(ServiceReference.class, (name, args) -> name.equals("getProperty") ? clazz : null);
	}

	private static Bundle bundle() {
		Hashtable<String, String> headers = new Hashtable<>();
		headers.put("Bundle-Version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
		return proxy(Bundle.class, (name, args) -> {
			switch (name) {
			case "getHeaders":
				return headers;
			case "getSymbolicName":
				return "com.zendanix.edge.platform.core.rest";
			default:
				return null;
			}
		});
	}

	interface Handler {
		Object call(String name, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(RestTestSupport.class.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return self == args[0];
					case "hashCode":
						return System.identityHashCode(self);
					case "toString":
						return type.getSimpleName();
					default:
						Object result = handler.call(method.getName(), args);
						Class<?> returned = method.getReturnType();
						if (result == null && returned.isPrimitive() && returned != void.class) {
							return Array.get(Array.newInstance(returned, 1), 0);
						}
						return result;
					}
				});
	}
}
