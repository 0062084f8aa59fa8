/*
 * Runs the boot-check sign-in application inside the assembled program against a local server
 * started here, once through the gateway and once with only the fallback answering. run() starts a
 * new Program, runs the application and requires the given number of passed checks with none
 * failed. The tests then look for the expected lines in the server's request log.
 */
package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Runs the real sign-in inside the assembled program in target/edge (the boot-check bundle's sign-in
 * application) against the local stand-in server started here on free ports (named to it in its
 * conf/configuration.xml), and checks the exit code, the checks' summary and the requests the server received.
 */
class SignInTest {

	@Test
	void signsInThroughTheGateway() throws Exception {
		// With the gateway served, 21 checks must pass.
		String requests = run(21);
		assertTrue(requests.contains("request POST /gateway/v1/auth/token -> 200 token issued K9TQ/7301"), requests);
		assertTrue(requests.contains("request GET /gateway/v1/profile/userattributes -> 200 attributes K9TQ/7301"),
				requests);
		// The refused sign-in of agent 7302 is one of the checks, answered with 401 INVALID_OTP.
		assertTrue(requests.contains("request POST /gateway/v1/auth/token -> 401 INVALID_OTP K9TQ/7302"), requests);
		assertTrue(requests.contains("request GET /ws/profile/extdata/K9TQ/7301 -> 200 profile data K9TQ/7301"),
				requests);
		// The fallback is never asked while the gateway answers.
		assertFalse(requests.contains("/gateway-fallback/"), requests);
	}

	@Test
	void signsInThroughTheFallbackGatewayWhenTheGatewayRefuses() throws Exception {
		// In fallback mode 12 checks must pass.
		String requests = run(12, "fallback");
		assertTrue(requests.contains("request POST /gateway-fallback/v1/auth/token -> 200 token issued K9TQ/7301"),
				requests);
		assertTrue(requests.contains(
				"request GET /gateway-fallback/v1/profile/userattributes -> 200 attributes K9TQ/7301"), requests);
		// Every request that got a 2xx reply went to the fallback path, so none succeeded through
		// the gateway.
		assertTrue(requests.lines().filter(line -> line.matches("request \\S+ \\S+ -> 2.*"))
				.allMatch(line -> line.contains(" /gateway-fallback/")), requests);
	}

	/** Runs the sign-in application, the stand-in serving the gateway's port unless fallback; returns the requests. */
	private static String run(int checks, String... fallback) throws Exception {
		// The optional vararg does two things: its absence tells serve to answer on the gateway's
		// port, and when given it is passed on to the application as an argument.
		try (Program program = new Program().serve(fallback.length == 0)) {
			String console = program.run(Files.createTempDirectory("edge-signin"),
					Stream.concat(Stream.of("-Declipse.ignoreApp=false", "-Dslap_enabled=false", "-application",
							"com.zendanix.edge.bootcheck.signin"), Stream.of(fallback)).toArray(String[]::new));
			// The summary must show exactly the expected number passed and none failed.
			assertTrue(console.contains(checks + " passed, 0 failed"), console);
			return program.requests();
		}
	}
}
