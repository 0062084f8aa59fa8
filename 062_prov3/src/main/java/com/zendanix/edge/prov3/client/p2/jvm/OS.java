/*
 * Names the target platform: MACOSX selects the macOS rendering, and any other value selects the
 * numbered ini form.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

public enum OS {
	MACOSX,
	WIN32;
}
