/*
 * Single-method contract that reports a base directory as a path string.
 */
package com.zendanix.edge.prov2.client.launcher.util.basedirproviders;

public interface BaseDirectoryProvider {
	
	String getBaseDirectory();
	
}
