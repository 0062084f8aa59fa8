/*
 * Checks isWin64Bit against environment values supplied by an overridden getEnvironmentVariable:
 * the result is 64-bit when either architecture variable reads AMD64, and false otherwise,
 * including when both are unset.
 */
package com.zendanix.edge.platform.core.metrics.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SystemInfoTest {

	private static boolean win64(String wow64Architecture, String processArchitecture) {
		Map<String, String> env = new java.util.HashMap<>();
		env.put("PROCESSOR_ARCHITEW6432", wow64Architecture);
		env.put("PROCESSOR_ARCHITECTURE", processArchitecture);
		return new SystemInfo() {
			@Override
			protected String getEnvironmentVariable(String name) {
				return env.get(name);
			}
		}.isWin64Bit();
	}

	@Test
	void windowsIs64BitWhenTheOsArchitectureNamesIt() {
		// A 32-bit process on 64-bit Windows sees x86 in PROCESSOR_ARCHITECTURE, so
		// PROCESSOR_ARCHITEW6432 decides.
		assertEquals(true, win64("AMD64", "x86"));
		assertEquals(true, win64(null, "AMD64"));
		assertEquals(false, win64(null, "x86"));
		assertEquals(false, win64(null, null));
	}
}
