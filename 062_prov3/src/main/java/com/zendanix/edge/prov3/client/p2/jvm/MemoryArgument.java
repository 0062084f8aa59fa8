/*
 * Represents the Xmx and Xms heap arguments. The value is stored without a trailing 'm', and the
 * 'm' is added back on output when the value ends in a digit. Values from updates are
 * range-checked. Sizes are compared in kilobytes, so a file value is replaced only by a larger
 * one.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

public class MemoryArgument extends JvmArgument {
	private static final String MEGS = "m";

	public static final String XMX_NAME = "Xmx";
	public static final String XMS_NAME = "Xms";


	public MemoryArgument(String key, String value, OS os, boolean validateValue) {
		super(key, validateValue(key, value, validateValue), os);
	}

	/**
	 * Strips one trailing 'm', then, only when validateValue is true, requires an integer from 512
	 * to 2048 inclusive. '1024m' gives '1024', while '4096' and '1g' both throw
	 * IllegalArgumentException.
	 */
	private static String validateValue(String key, String value, boolean validateValue) throws IllegalArgumentException {
		String val = value;
		if (value.endsWith(MEGS)) {
			val = value.substring(0, value.length() - 1);
		}

		if (validateValue) {
			try {
				Integer valueOf = Integer.valueOf(val);

				if (valueOf < 512 || valueOf > 2048) {
					throw new IllegalArgumentException(
							"Invalid range of " + key + ". Expected <512, 2048> actual: " + val);
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(
						"Invalid value of " + key + ". Expected <512, 2048> actual: " + val, e);
			}
		}
		return val;
	}

	@Override
	public boolean shouldOverrideWith(IniFileEntry cmValue) {
		Long thisValue = toKilobytes(value);
		Long otherValue = toKilobytes(cmValue.value);

		if (thisValue < otherValue) {
			return true;
		}

		return false;
	}

	/**
	 * A bare number counts as megabytes; a k, m, g or t suffix scales the number, so '2g' gives
	 * 2*1024*1024 = 2097152.
	 */
	private static long toKilobytes(String v) {
		char unit = Character.toLowerCase(v.charAt(v.length() - 1));
		if (Character.isDigit(unit)) {
			return Long.parseLong(v) * 1024L;
		}
		long number = Long.parseLong(v.substring(0, v.length() - 1));
		switch (unit) {
		case 'k':
			return number;
		case 'm':
			return number * 1024L;
		case 'g':
			return number * 1024L * 1024L;
		case 't':
			return number * 1024L * 1024L * 1024L;
		default:
			return Long.parseLong(v);
		}
	}

	/**
	 * Adds 'm' when the value is empty or ends in a digit, so '1024' prints as '1024m' and '2g'
	 * stays as it is.
	 */
	private String unitSuffix() {
		return value.isEmpty() || Character.isDigit(value.charAt(value.length() - 1)) ? MEGS : "";
	}

	@Override
	public String asString(int index) {
		if (os == OS.MACOSX) {
			return JVM_PREFIX + key + value + unitSuffix() + " \\";
		}
		return argName + "." + index + "=" + JVM_PREFIX + key + value + unitSuffix();
	}

	/**
	 * Exact-name test, used for update names that are just 'Xmx' or 'Xms'.
	 */
	public static final boolean matches(String argName) {
		return XMX_NAME.equals(argName) || XMS_NAME.equals(argName);
	}

	/**
	 * Substring test, used on whole file lines such as '-Xmx1024m'; null gives false.
	 */
	public static final boolean contains(String argName) {
		if (argName != null && (argName.contains(XMX_NAME) || argName.contains(XMS_NAME))) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return "MemoryArgument [key=" + key + ", value=" + value + "]";
	}

}
