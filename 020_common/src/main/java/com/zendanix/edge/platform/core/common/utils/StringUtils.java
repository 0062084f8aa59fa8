/*
 * Non-instantiable holder of static string helpers; its emptiness check takes null without
 * throwing.
 */
package com.zendanix.edge.platform.core.common.utils;

/**
 * String helpers shared by the plugins.
 */
public final class StringUtils {

	private StringUtils() {
		// utility class
	}

	/**
	 * Checks whether the given text is null or has no characters. Whitespace counts as content.
	 * 
	 * @param text
	 *            text to check, may be null
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
