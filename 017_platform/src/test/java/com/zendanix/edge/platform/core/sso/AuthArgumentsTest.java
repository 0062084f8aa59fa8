/*
 * Checks that AuthArguments takes the atk and sm values out of a sign-in URI and accepts the URI
 * as valid.
 */
package com.zendanix.edge.platform.core.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import org.junit.jupiter.api.Test;

class AuthArgumentsTest {

	@Test
	void cookieValueKeepsItsBase64Padding() {
		AuthArguments args = new AuthArguments("edge://signin?atk=T1&sm=U01TRVNTSU9O==", null, null, null,
				OsgiTestSupport.noop(ILoggerService.class));

		assertTrue(args.isAuthUriValid());
		assertEquals("T1", args.getAtk());
		// The sm value ends in ==, and those signs stay part of the cookie value instead of being
		// taken as separators.
		assertEquals("U01TRVNTSU9O==", args.getSmCookie());
	}
}
