/*
 * Stand-in for the terminal emulator, which is not in this tree: its access for the emulator
 * bridge's services (005_emu EmulatorProxy, HighlightProxy), contributed to
 * com.zendanix.edge.cf.emu.access and com.zendanix.edge.cf.emu.highlights. It acts on the emulator
 * editor, which it opens when it is not open.
 */
package com.zendanix.edge.emulator;

import com.zendanix.edge.cf.emu.access.EmulatorAccess;
import com.zendanix.edge.cf.emu.access.HighlightAccess;

/**
 * Created by the extension registry, once for each extension point.
 */
public class EmulatorAccessProvider implements EmulatorAccess, HighlightAccess {

	/**
	 * Shows a text in the emulator: a command goes into the input line, ready to be sent; any other
	 * text into the output area.
	 */
	@Override
	public void sendToEmulator(String script, boolean isCommand) {
		EmulatorEditor emulator = EmulatorEditor.open();
		if (emulator == null) {
			return;
		}
		if (isCommand) {
			emulator.type(script);
		} else {
			emulator.print(script);
		}
	}

	/** Executes a command as if it was typed, showing it and its answer as asked. */
	@Override
	public void sendToSabre(String message, boolean showCommand, boolean showResponse) {
		EmulatorEditor emulator = EmulatorEditor.open();
		if (emulator != null) {
			emulator.execute(message, showCommand, showResponse);
		}
	}

	/** The text selected in the emulator's output area. */
	@Override
	public String getHighlight() {
		EmulatorEditor emulator = EmulatorEditor.open();
		return emulator == null ? "" : emulator.getSelection(); //$NON-NLS-1$
	}
}
