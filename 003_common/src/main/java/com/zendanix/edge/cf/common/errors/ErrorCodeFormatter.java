package com.zendanix.edge.cf.common.errors;

/**
 * It is recommended to use ErrorCodeFormatterFactory utility class instead of
 * ErrorCodeFormatter.
 *
 */
public final class ErrorCodeFormatter {
	private String codePrefix;

	private final static String NUMBER_FORMAT = "%1$3s";

	private ErrorCodeFormatter(String codePrefix) {
		this.codePrefix = codePrefix;
	}

	/**
	 * Returns ErrorCodeFormatter for the given prefix
	 * 
	 * @param codePrefix
	 *            , non-nullable
	 * @return ErrorCodeFormatter
	 */
	public static final ErrorCodeFormatter getInstance(String codePrefix) {
		// The prefix is checked here so that format never meets a null prefix.
		if (codePrefix == null) {
			throw new IllegalArgumentException("codePrefix is not nullable");
		}
		return new ErrorCodeFormatter(codePrefix);
	}

	/**
	 * Returns the error code containing prefix and expected number of specified length.
	 * Number is enlarged by 0s until the number of digits.
	 * 
	 * @param number
	 * @return formatted error code
	 */
	public String format(int number) {
		// Pads the number on the left to at least three characters and turns the spaces into
		// zeros. Prefix "bus" with 7 gives "BUS007", while 1234 stays "BUS1234".
		return new StringBuilder(codePrefix.toUpperCase()).append(String.format(NUMBER_FORMAT, String.valueOf(number)).replaceAll(" ", "0")).toString();
	}
}
