package com.zendanix.edge.platform.core.common.basic.utils;

/**
 * 
 * A static helper class that contains utility methods relating to detection of fake sessions. Such information can be
 * used to short-circuit certain behavior.
 */
public final class FakeSessionUtils {

	/** Property (key) to determine if a single session backed by a Mock session is used. */
	private static final String SABRE_FAKE_SESSION = "sabre.fake.session";

	/** Property (key) to determine if a RedApp fake session is used. */
	private static final String REDAPP_FAKE_SESSION = "redapp.fake.session";

	/**
	 * Not used.
	 */
	private FakeSessionUtils() {
		// empty constructor
	}

	/**
	 * Whether or not current RedApp session is really a fake or mocked session.
	 * <p>
	 * This method checks if SABRE_FAKE_SESSION or REDAPP_FAKE_SESSION are set.
	 * 
	 * @return {@code true} if running in a fake environment, otherwise {@code false}
	 */
	public static boolean isFakeSessionEnabled() {
		// Either property alone is enough. When the Sabre flag is true, the RedApp property is not
		// read.
		return isSabreFakeSessionEnabled() || isRedAppFakeSessionEnabled();
	}

	/**
	 * Is single session backed by a Mock session is used.
	 * 
	 * @return {@code true} if running in a fake environment, otherwise {@code false}
	 */
	public static boolean isSabreFakeSessionEnabled() {
		// Boolean.valueOf(String) yields true only for "true" in any case. An unset property
		// (null), an empty value or any other text counts as false.
		return Boolean.valueOf(System.getProperty(SABRE_FAKE_SESSION));
	}

	/**
	 * Is this a RedApp mock session.
	 * 
	 * @return {@code true} if running in a fake environment, otherwise {@code false}
	 */
	public static boolean isRedAppFakeSessionEnabled() {
		return Boolean.valueOf(System.getProperty(REDAPP_FAKE_SESSION));
	}

	/**
	 * Set a single session backed by a Mock session flag.
	 * 
	 * @param set
	 *            {@code true} or {@code false}
	 */
	public static void setSabreFakeSession(final boolean set) {
		// This is a JVM-wide system property, so it affects every caller in the process. Passing
		// false stores "false" instead of removing the property.
		System.setProperty(SABRE_FAKE_SESSION, Boolean.toString(set));
	}

	/**
	 * Set's RedApp mock session flag.
	 * 
	 * @param set
	 *            {@code true} or {@code false}
	 */
	public static void setRedAppFakeSession(final boolean set) {
		System.setProperty(REDAPP_FAKE_SESSION, Boolean.toString(set));
	}

}
