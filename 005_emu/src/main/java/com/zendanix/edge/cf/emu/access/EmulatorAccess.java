package com.zendanix.edge.cf.emu.access;

/**
 * Implemented by the class contributed to the com.zendanix.edge.cf.emu.access extension point.
 */
public interface EmulatorAccess
{
	/**
	 * Sends message to Emulator.
	 */
	void sendToEmulator(String script, boolean encode);

	/**
	 * Sends message to back-end.
	 */

	void sendToSabre(String message, boolean encrypted, boolean encode);

}
