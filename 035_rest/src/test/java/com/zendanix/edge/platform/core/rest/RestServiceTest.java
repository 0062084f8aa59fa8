/*
 * Drives the REST service end to end against a local HTTP server started by RestTestSupport. The
 * checks cover the headers sent, the cookies kept, and how error answers, refused connections,
 * timeouts and a broken gzip body become RestException. Each test gets a new support object, a
 * newly started Activator and its own server. The server's record of each request is what the
 * assertions read.
 */
package com.zendanix.edge.platform.core.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.rest.IRestService.HTTPMethod;
import com.zendanix.edge.platform.core.rest.monitor.IConnectionDetailsService;

import java.io.ByteArrayOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestServiceTest {

	/**
	 * JUnit makes a new test instance for every test method, so the services map and the received
	 * requests never carry over between tests.
	 */
	private final RestTestSupport support = new RestTestSupport();
	private IRestService rest;

	@BeforeEach
	void startBundle() throws Exception {
		support.startActivator();
		rest = (IRestService) support.services.get(IRestService.class.getName());
	}

	@AfterEach
	void stopServer() {
		// Stopping the server frees its port even when the test failed.
		support.stopServer();
	}

	@Test
	void callCarriesHeadersAndKeepsTheSessionCookie() throws Exception {
		Map<String, RestTestSupport.Answer> answers = new HashMap<>();
		answers.put("/signin", exchange -> RestTestSupport.send(exchange, 200, "signed in", "Set-Cookie", "SESSION=abc; Path=/"));
		answers.put("/profile", exchange -> RestTestSupport.send(exchange, 200, "profile"));
		String base = support.startServer(answers);

		Map<String, String> parameters = new HashMap<>();
		parameters.put("Conversation-ID", "conv-1");
		parameters.put("X-Agent", "A1");
		// The request parameters arrive at the server as plain headers, as the assertions below
		// show.
		RestServiceResponse response = rest.call(new RestServiceRequest.RequestBuilder(base + "/signin", HTTPMethod.POST)
			.contentType("application/json").content("{\"user\":\"u\"}").requestParameters(parameters).buildRequest());

		assertEquals(200, response.getResponseCode());
		assertEquals("signed in", response.getResponseBody());
		RestTestSupport.Received signIn = support.received.get("/signin");
		assertEquals("POST", signIn.method);
		assertEquals("{\"user\":\"u\"}", signIn.body);
		// The service adds a UTF-8 charset to the content type it was given.
		assertEquals("application/json; charset=UTF-8", signIn.header("Content-Type"));
		assertEquals("gzip", signIn.header("Accept-Encoding"));
		assertEquals(RestTestSupport.USER_AGENT, signIn.header("User-Agent"));
		assertEquals("conv-1", signIn.header("Conversation-ID"));
		// Application-ID and User-Agent come from the config service answers set up in
		// RestTestSupport.startActivator, not from the request.
		assertEquals(RestTestSupport.APPLICATION_ID, signIn.header("Application-ID"));
		assertEquals("A1", signIn.header("X-Agent"));
		// Message-ID is made by the service; its value cannot be predicted, so only its presence
		// is checked.
		assertNotNull(signIn.header("Message-ID"));

		// the sign-in reads its session cookie from the JVM's default cookie handler
		CookieManager cookies = (CookieManager) CookieHandler.getDefault();
		assertTrue(cookies.getCookieStore().getCookies().stream().anyMatch(c -> c.getName().equals("SESSION") && c.getValue().equals("abc")));

		assertEquals("profile", rest.getAsString(base + "/profile"));
		// The cookie set by /signin is sent back on the next call to the same host.
		assertEquals("SESSION=abc", support.received.get("/profile").header("Cookie"));
		IConnectionDetailsService details = (IConnectionDetailsService) support.services.get(IConnectionDetailsService.class.getName());
		// Connection details are kept per host; the last call, /profile, answered 200.
		assertEquals(200, details.getLastConnectionDetailsForHost("127.0.0.1").getResponseCode());
	}

	@Test
	void errorAnswerBecomesRestExceptionWithStatusAndServerMessage() throws Exception {
		Map<String, RestTestSupport.Answer> answers = new HashMap<>();
		answers.put("/status", exchange -> RestTestSupport.send(exchange, 403,
			"<status><value>7</value><message>User is not authorized</message></status>"));
		answers.put("/cm", exchange -> RestTestSupport.send(exchange, 404, " 12345[no such profile] "));
		answers.put("/json", exchange -> RestTestSupport.send(exchange, 500, "{\"error\":\"broken\"}"));
		answers.put("/plain", exchange -> RestTestSupport.send(exchange, 401, "Unauthorized"));
		String base = support.startServer(answers);

		// An XML status body is parsed: value becomes the code and message becomes the exception
		// message, while the HTTP status stays separate.
		RestException status = assertThrows(RestException.class, () -> rest.getAsString(base + "/status"));
		assertEquals(403, status.getStatusCode());
		assertEquals(7, status.getCode());
		assertEquals("User is not authorized", status.getMessage());

		RestException cm = assertThrows(RestException.class, () -> rest.getAsString(base + "/cm"));
		assertEquals(404, cm.getStatusCode());
		// The surrounding spaces of the body are removed from the message.
		assertEquals("12345[no such profile]", cm.getMessage());

		RestException json = assertThrows(RestException.class, () -> rest.getAsString(base + "/json"));
		assertEquals(500, json.getStatusCode());
		// A JSON body and a plain body (below) are kept whole as the message.
		assertEquals("{\"error\":\"broken\"}", json.getMessage());

		RestException plain = assertThrows(RestException.class, () -> rest.getAsString(base + "/plain"));
		assertEquals(401, plain.getStatusCode());
		assertEquals("Unauthorized", plain.getMessage());
	}

	@Test
	void noAnswerBecomes503WhenRefusedAnd408OnTimeout() throws Exception {
		int closedPort;
		// Binding to port 0 gets a free port; closing the socket at once leaves nothing listening
		// there, so the call below is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		RestException refused = assertThrows(RestException.class, () -> rest.getAsString("http://127.0.0.1:" + closedPort + "/x"));
		// A refused connection is reported as 503.
		assertEquals(503, refused.getStatusCode());

		Map<String, RestTestSupport.Answer> answers = new HashMap<>();
		answers.put("/slow", exchange -> {
			try {
				// Sleeps longer than both timeouts given below, so no answer arrives in time.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			RestTestSupport.send(exchange, 200, "late");
		});
		String base = support.startServer(answers);
		RestException timeout = assertThrows(RestException.class, () -> rest.getAsString(base + "/slow", 1000, 300));
		// The timeout is reported as 408.
		assertEquals(408, timeout.getStatusCode());
	}

	@Test
	void signInSetsCookiesAsideAndRestoreKeepsTheNewSession() throws Exception {
		Map<String, RestTestSupport.Answer> answers = new HashMap<>();
		answers.put("/old", exchange -> RestTestSupport.send(exchange, 200, "", "Set-Cookie", "SESSION=old; Path=/", "Set-Cookie", "PREF=1; Path=/"));
		answers.put("/signin", exchange -> RestTestSupport.send(exchange, 200, "", "Set-Cookie", "SESSION=new; Path=/"));
		answers.put("/after", exchange -> RestTestSupport.send(exchange, 200, ""));
		String base = support.startServer(answers);
		// Fills the store with SESSION=old and PREF=1 before the sign-in.
		rest.getAsString(base + "/old");

		rest.forgetCookies();
		rest.getAsString(base + "/signin");
		// forgetCookies emptied the store, so the sign-in goes out with no Cookie header at all.
		assertNull(support.received.get("/signin").header("Cookie"));
		rest.restoreCookies();

		rest.getAsString(base + "/after");
		String sent = support.received.get("/after").header("Cookie");
		// Checked with contains because the order of cookies in the header is not fixed.
		assertTrue(sent.contains("SESSION=new") && sent.contains("PREF=1"), sent);
		assertFalse(sent.contains("SESSION=old"), sent);
	}

	@Test
	void cutGzipBodyBecomesRestExceptionNotAPartialAnswer() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			for (int i = 0; i < 2000; i++) {
				gzip.write(("line " + i + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		// 2000 lines are compressed and the result is cut at half its length, so the gzip stream
		// ends early.
		byte[] cut = Arrays.copyOf(zipped.toByteArray(), zipped.size() / 2);
		Map<String, RestTestSupport.Answer> answers = new HashMap<>();
		answers.put("/cut", exchange -> {
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			// The Content-Length matches the cut bytes, so the transfer itself completes and only
			// the decompression fails.
			exchange.sendResponseHeaders(200, cut.length);
			exchange.getResponseBody().write(cut);
			exchange.getResponseBody().close();
		});
		String base = support.startServer(answers);

		// Reading the cut stream must fail as a RestException, not return the lines read so far.
		assertThrows(RestException.class, () -> rest.getAsString(base + "/cut"));
	}
}
