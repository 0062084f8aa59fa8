/*
 * Checks EdgeNLS with a nested Messages class filled from messages*.properties in this package.
 * The fields are refilled after each locale switch, because the suffix cache and the static fields
 * would otherwise keep the previous locale.
 */
package com.zendanix.edge.platform.core.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EdgeNLSTest {

	/** A Messages class as the parts write them; its messages*.properties sit in this package. */
	public static final class TestMessages extends EdgeNLS {
		static {
			// Runs on first use only; useLocale refills the fields for each test afterwards.
			initializeMessages("messages", TestMessages.class);
		}
		public static String greeting;
		public static String farewell;
		public static String absent;
	}

	private Locale saved;

	@BeforeEach
	void english() {
		saved = Locale.getDefault();
		useLocale(Locale.US);
	}

	@AfterEach
	void restore() {
		useLocale(saved);
	}

	private static void useLocale(Locale locale) {
		Locale.setDefault(locale);
		EdgeNLS.clearLocalSuffixes();
		EdgeNLS.initializeMessages("messages", TestMessages.class);
	}

	@Test
	void fillsFieldsFromPackageMessagesAndBinds() {
		assertEquals("Hello {0}", TestMessages.greeting);
		assertEquals("Hello Ann", EdgeNLS.bind(TestMessages.greeting, "Ann"));
		assertEquals("Hello {0}", EdgeNLS.getString("greeting", TestMessages.class));
		assertFalse(EdgeNLS.isPropertyKeyMissing(TestMessages.greeting));
	}

	@Test
	void missingKeyIsMarked() {
		assertTrue(TestMessages.absent.startsWith("!"));
		assertTrue(EdgeNLS.isPropertyKeyMissing(TestMessages.absent));
		assertTrue(EdgeNLS.getString("no_such_key", TestMessages.class).startsWith("!"));
		assertTrue(EdgeNLS.isPropertyKeyMissing(EdgeNLS.getString("no_such_key", TestMessages.class)));
	}

	@Test
	void languageFileChosenForLocaleWithBaseFallback() {
		// For de_DE the chain is _de_DE, _de and none. greeting comes from the German file, and
		// farewell falls back to the base file.
		useLocale(Locale.GERMANY); // de_DE -> messages_de, then messages
		assertEquals("Hallo {0}", TestMessages.greeting);
		assertEquals("Bye", TestMessages.farewell);
	}
}
