/*
 * Two-part major.minor version read from and printed as dot-joined strings. The string constructor
 * and formatVersion both go through parseVersion, which accepts only two non-negative integers
 * that are not both zero. formatVersion thus normalises input: "01.2" becomes "1.2".
 */
package com.zendanix.edge.cf.model.element;

public class ServiceVersion {
	private static final String SEPARATOR = ".";

	private int major;
	private int minor;

	/**
	 * Leaves version 0.0, which the int constructor also allows but parseVersion rejects.
	 */
	public ServiceVersion() {
    }

	public ServiceVersion(int major, int minor) {
		if (major < 0 || minor < 0) {
			throw new IllegalArgumentException("Invalid service version format: <" + major + SEPARATOR + minor + ">");
		}

		this.major = major;
		this.minor = minor;
	}

	public ServiceVersion(String version) throws IllegalArgumentException {
		int[] versionParts = parseVersion(version);

		this.major = versionParts[0];
		this.minor = versionParts[1];
	}

	public static String formatVersion(String version) throws IllegalArgumentException {
		int[] versionParts = parseVersion(version);
		return versionParts[0] + SEPARATOR + versionParts[1];
	}

	@Override
	public String toString() {
		return major + SEPARATOR + minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	private static int[] parseVersion(String version) throws IllegalArgumentException {
		// Built up front so every format failure throws one message quoting the input.
		IllegalArgumentException invalidArgumentsException = new IllegalArgumentException("Invalid service version format: <" + version + ">");

		if (version == null || version.isEmpty()) {
			throw new IllegalArgumentException("Service version is required");
		}

		// The dot is escaped because split takes a regex; "1.2.3" gives three parts and "1." gives
		// one, and both are rejected.
		String[] versionParts = version.split("\\" + SEPARATOR);

		if (versionParts.length != 2) {
			throw invalidArgumentsException;
		}

		try {
			int major = Integer.parseInt(versionParts[0]);
			int minor = Integer.parseInt(versionParts[1]);

			// Negative parts such as "-1.2" parse but are refused here, as is "0.0".
			if ((major == 0 && minor == 0) || major < 0 || minor < 0) {
				throw invalidArgumentsException;
			}

			return new int[] { major, minor };
		} catch (NumberFormatException e) {
			throw invalidArgumentsException;
		}
	}
}
