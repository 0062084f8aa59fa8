/*
 * Local stand-in for the remote sign-in gateway and services (stubs/local-server): one received
 * HTTP request, read in full before it is answered.
 */
package com.zendanix.edge.stubs.localserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method, path, headers (looked up without regard to case), body and the caller's address.
 */
final class Request {
	final String method;
	final String path;
	final String body;
	final String remoteAddress;
	private final Headers headers;

	Request(String method, String path, Headers headers, String body, String remoteAddress) {
		this.method = method;
		this.path = path;
		this.headers = headers;
		this.body = body;
		this.remoteAddress = remoteAddress;
	}

	static Request read(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				exchange.getRequestHeaders(), body, exchange.getRemoteAddress().getAddress().getHostAddress());
	}

	/** The first value of the header, or null. */
	String header(String name) {
		return headers.getFirst(name);
	}

	/** The value after "Bearer " in the Authorization header, or null. */
	String bearerToken() {
		String value = header("Authorization");
		return value != null && value.startsWith("Bearer ") ? value.substring(7).trim() : null;
	}

	/**
	 * The body as form fields. Values that are not valid URL encoding are taken as they are (the
	 * password change sends its fields unencoded).
	 */
	Map<String, String> form() {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(decode(name), decode(value));
		}
		return fields;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return text;
		}
	}
}
