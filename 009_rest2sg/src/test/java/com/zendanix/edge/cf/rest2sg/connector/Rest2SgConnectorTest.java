/*
 * Runs Rest2SgConnector against proxies: a REST service that records what it is sent and then
 * returns or throws the given answer, a config with a fixed base URL, application id and timeouts,
 * and session and profile services with fixed tokens. Each test processes one context and checks
 * its error codes, its response and the recorded request.
 */
package com.zendanix.edge.cf.rest2sg.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.cf.common.service.ServiceContextBuilder;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgResponse;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ISimpleSessionService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The REST2SG connector's rules: what a request must carry, how the call is built (URL, bearer
 * token, timeouts in seconds), and how the REST service's answers and failures become the
 * response and the error codes.
 */
class Rest2SgConnectorTest {

	private static final ILoggerService LOGGER = OsgiTestSupport.noop(ILoggerService.class);

	/**
	 * The request the REST proxy last received, so assertions can inspect the URL, headers and
	 * timeouts the connector built.
	 */
	private RestServiceRequest sent;

	@BeforeAll
	static void startModelBundle() throws Exception {
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), LOGGER);
		// the model bundle gives the errors their descriptions
		new com.zendanix.edge.cf.model.internal.Activator().start(osgi.context);
	}

	/** Runs the request through a connector whose REST service answers with answer (or throws it). */
	private ServiceContext call(Rest2SgRequest request, Object answer) {
		// A RestException answer is thrown as the REST failure; any other answer, null included,
		// is returned as the reply.
		IRestService rest = OsgiTestSupport.proxy(IRestService.class, (name, args) -> {
			sent = (RestServiceRequest) args[0];
			if (answer instanceof RestException exception) {
				throw exception;
			}
			return answer;
		});
		IConfigService config = OsgiTestSupport.proxy(IConfigService.class, (name, args) -> switch (name) {
		case "getLocalProperty" -> "http://127.0.0.1:8080/gw";
		case "getGlobalProperty" -> "APP-ID";
		// Keyed by the argument: 5 for the connect-timeout key and 7 for any other key, which the
		// read timeout uses.
		case "getLocalPropertyAsLong" -> args[0].equals(Rest2SgConfig.REST_2SG_CONNECT_TIMEOUT_KEY) ? 5L : 7L;
		default -> null;
		});
		ISimpleSessionService session = OsgiTestSupport.proxy(ISimpleSessionService.class,
				(name, args) -> name.equals("getSimpleAthID") ? "ATH:3F9A01C7" : null);
		IProfileService profile = OsgiTestSupport.proxy(IProfileService.class,
				(name, args) -> name.equals("getAtk") ? "atk-1" : null);
		ServiceContext context = (ServiceContext) ServiceContextBuilder.create().withContextName("rest2sg")
				.withRequest(request).build();
		new Rest2SgConnector(LOGGER, rest, new Rest2SgConfig(LOGGER, config), new Rest2SgAuthTokenProvider(session, profile))
				.process(context);
		return context;
	}

	private static String codes(ServiceContext context) {
		// Joins the codes in order with commas; a context with no errors gives the empty string.
		return context.getErrors().stream().map(IError::getCode).collect(Collectors.joining(","));
	}

	private static Rest2SgRequest post(String payload, String contentType) {
		return new Rest2SgRequest().withUrl("/v1/items?q=a b").withHttpMethod(Rest2SgRequest.HTTPMethod.POST)
				.withAuthTokenType(Rest2SgRequest.AuthTokenType.SESSION).withPayload(payload).withContentType(contentType);
	}

	private static RestException failure(int status, String message, Throwable cause) {
		RestException exception = new RestException(cause);
		exception.setStatusCode(status);
		exception.setMessage(message);
		return exception;
	}

	@Test
	void aCallGoesToTheGatewayWithTheSessionTokenAndTimeoutsInSeconds() {
		ServiceContext context = call(post("{}", "application/json"), new RestServiceResponse("done", 201, Map.of()));
		Rest2SgResponse response = (Rest2SgResponse) context.getResponse();
		assertEquals("", codes(context));
		assertEquals("done 201", response.getResponseBody() + " " + response.getResponseCode());
		// The base URL and the relative URL are joined and the space is percent-encoded, so
		// "/v1/items?q=a b" becomes "/gw/v1/items?q=a%20b".
		assertEquals("http://127.0.0.1:8080/gw/v1/items?q=a%20b", sent.getUrl());
		// The bearer token is the session id's text after "ATH:", and Application-ID carries the
		// global property.
		assertEquals("Bearer 3F9A01C7 APP-ID", sent.getRequestParameters().get("Authorization") + " "
				+ sent.getRequestParameters().get("Application-ID"));
		// Timeouts configured as 5 and 7 are multiplied by 1000 into 5000 and 7000.
		assertEquals("5000 7000", sent.getConnectTimeout() + " " + sent.getReadTimeout());
	}

	@Test
	void aPostWithoutPayloadAndContentTypeOrARequestWithoutUrlOrMethodIsRefusedWithAllItsErrors() {
		// Every missing field is reported, not just the first: a POST with an empty payload and no
		// content type gives two codes, and an empty request gives two others.
		assertEquals("REST2SG005,REST2SG006", codes(call(post("", null), null)));
		assertEquals("REST2SG003,REST2SG004", codes(call(new Rest2SgRequest(), null)));
	}

	@Test
	void anHttpErrorIsTheResponseWithAnHttpErrorAndATransportFailureOrTimeoutIsAnError() {
		ServiceContext refused = call(post("{}", "application/json"), failure(401, "{\"error\":\"expired\"}", null));
		IError error = refused.getErrors().get(0);
		// The HTTP status itself becomes the code, with type HTTP and the reply body as
		// description, and the response still carries the status.
		assertEquals("401 HTTP {\"error\":\"expired\"}", error.getCode() + " " + error.getType() + " " + error.getDescription());
		assertEquals(401, ((Rest2SgResponse) refused.getResponse()).getResponseCode());
		// With status 0 the failure becomes REST2SG009, or REST2SG010 when its cause is a
		// SocketTimeoutException.
		assertEquals("REST2SG009", codes(call(post("{}", "application/json"), failure(0, "no route", null))));
		assertEquals("REST2SG010",
				codes(call(post("{}", "application/json"), failure(0, "slow", new SocketTimeoutException("read")))));
	}
}
