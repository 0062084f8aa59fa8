/*
 * Descriptors of the three emulator services, each a fully qualified service name with version
 * 1.0, exposed through IServiceDescriptor's getName and getVersion.
 */
package com.zendanix.edge.cf.emu.external;

import com.zendanix.edge.cf.model.IServiceDescriptor;

/**
 * The emulator services: show a text in the emulator, execute a command through the emulator, and
 * read the emulator's highlighted text. EmulatorProxy and HighlightProxy compare the context name
 * with these names.
 */
public enum EmulatorService implements IServiceDescriptor {

	SHOW_IN_EMU("com.zendanix.edge.cf.emu.ShowInEmulator", "1.0"),
	EXEC_SHOW_IN_EMU("com.zendanix.edge.cf.emu.ExecuteInEmulator", "1.0"),
	EXTRACT_HIGHLIGHT_FROM_EMU("com.zendanix.edge.cf.emu.ExtractHighlight", "1.0");

	/**
	 * Fixed per constant at construction; the names are compared as text, so changing one changes
	 * which contexts the proxies match.
	 */
	private String name;

	private String version;

	private EmulatorService(String name, String version) {
		this.name = name;
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getVersion() {
		return version;
	}
}
