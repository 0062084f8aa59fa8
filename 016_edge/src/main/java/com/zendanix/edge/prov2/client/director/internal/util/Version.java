/*
 * Immutable triple of version numbers whose only behaviour is toString, which joins them with
 * dots: new Version(1, 2, 3) prints 1.2.3.
 */
package com.zendanix.edge.prov2.client.director.internal.util;

/**
 * Major, minor and micro number of a bundle version, written as "1.2.3".
 */
public class Version {

	private final int major;
	private final int minor;
	private final int micro;

	public Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + micro;
	}
}
