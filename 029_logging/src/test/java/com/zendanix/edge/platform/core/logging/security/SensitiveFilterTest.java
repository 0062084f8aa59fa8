/*
 * Pins the masking rules of SensitiveFilter by example. In log mode a card keeps only its last
 * four digits, CvvNumber content is emptied, digits after CVV2/ become X and the expiry month
 * becomes XX. Checksum mode masks only numbers that pass the check and leaves ticket-prefixed
 * numbers unless the last flag is set. Legacy mode also masks the line after a sign-in entry and
 * an expiry split across a line break.
 */
package com.zendanix.edge.platform.core.logging.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class SensitiveFilterTest {

	@Test
	void logModeMasksCardCvvAndExpiryOnEachLine() {
		String text = "pay 4111111111111111" + System.lineSeparator()
				+ "<CvvNumber>123</CvvNumber><ExpirationMonth>11</ExpirationMonth> CVV2/456";

		assertEquals("pay XXXXXXXXXXXX1111" + System.lineSeparator()
				+ "<CvvNumber></CvvNumber><ExpirationMonth>XX</ExpirationMonth> CVV2/XXX",
				SensitiveFilter.filterText(text, SensitiveFilter.LOG_MODE, false, true));
	}

	@Test
	void checksumModeMasksLuhnNumbersOnlyAndHonoursTicketAndBlacklistRules() {
		// The two numbers differ only in the last digit, so only the first passes the checksum and
		// is masked.
		assertEquals("XXXXXXXXXXXX1111 4111111111111112",
				SensitiveFilter.filterText("4111111111111111 4111111111111112", SensitiveFilter.CHECKSUM_MODE, true, true));

		String ticket = "ET4111111111111111/1/";
		assertEquals(ticket, SensitiveFilter.filterText(ticket, SensitiveFilter.CHECKSUM_MODE, true, true, false));
		assertEquals("ETXXXXXXXXXXXX1111/1/", SensitiveFilter.filterText(ticket, SensitiveFilter.CHECKSUM_MODE, true, true, true));

		String blacklisted = "WETR*4111111111111111";
		assertEquals(blacklisted, SensitiveFilter.filterText(blacklisted, SensitiveFilter.CHECKSUM_MODE, true, true));
	}

	@Test
	void legacyModeMasksSignInPasswordAndExpiryAcrossLineBreak() {
		assertEquals("SI1234\nXXXXXXXX", SensitiveFilter.maskPasswords("SI1234\nsecret"));
		assertEquals("VIXXXXXXXXXXXX1111EXP XX\r\nXX ok", SensitiveFilter.filterText("VI4111111111111111EXP 12\r\n34 ok"));
	}

	@Test
	void legacyModeMasksCardNumberOfALeadingCcNumberElement() {
		assertEquals("<ccNumber>XXXXXXXXXXXX1111</ccNumber>",
				SensitiveFilter.filterText("<ccNumber>4111111111111111</ccNumber>"));
	}
}
