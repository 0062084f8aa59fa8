/*
 * Checks that the script bridge's lock-taking REST calls accept a lock id given as a Double, as a
 * page's script numbers arrive, and pass it on as a long in the Rest2SgRequest. An anonymous
 * SrwApi overrides send2SgRequest to record each request in sent and return a marker, so nothing
 * goes out and the lock ids can be read back in call order.
 */
package com.zendanix.edge.platform.optional.browsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The script bridge as a page calls it: a script's numbers arrive as Double.
 */
class SrwApiTest {

	@Test
	void rest2SgWithALockIdFromAScriptSendsTheRequest() {
		List<Rest2SgRequest> sent = new ArrayList<>();
		SrwApi api = new SrwApi(OsgiTestSupport.noop(Bundle.class)) {
			@Override
			protected String send2SgRequest(String url, String httpMethod, String authTokenType, String payload,
					String contentType, Rest2SgRequest request) {
				sent.add(request);
				return "sent"; //$NON-NLS-1$
			}
		};

		assertEquals("sent", api.rest2SgWithLock("https://sg/x", "GET", "SESSION", "", "application/json", 7.0)); //$NON-NLS-1$
		assertEquals("sent", api.rest2SgWithHeadersAndLock("https://sg/x", "GET", "SESSION", "", "application/json", //$NON-NLS-1$
				"{}", 8.0)); //$NON-NLS-1$

		// Index 0 is the rest2SgWithLock call and index 1 the headers variant, so 7.0 and 8.0 must
		// arrive as 7 and 8.
		assertEquals(7L, sent.get(0).getLockId());
		assertEquals(8L, sent.get(1).getLockId());
	}
}
