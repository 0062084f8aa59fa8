/*
 * Stand-in for the terminal emulator, which is not in this tree: its access for the emulator
 * bridge's services (005_emu EmulatorProxy, HighlightProxy), contributed to
 * com.zendanix.edge.cf.emu.access and com.zendanix.edge.cf.emu.highlights. It acts on the emulator
 * view, which it opens when it is not open.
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
		EmulatorView view = EmulatorView.open();
		if (view == null) {
			return;
		}
		if (isCommand) {
			view.type(script);
		} else {
			view.print(script);
		}
	}

	/** Executes a command as if it was typed, showing it and its answer as asked. */
	@Override
	public void sendToSabre(String message, boolean showCommand, boolean showResponse) {
		EmulatorView view = EmulatorView.open();
		if (view != null) {
			view.execute(message, showCommand, showResponse);
		}
	}

	/** The text selected in the emulator's output area. */
	@Override
	public String getHighlight() {
		EmulatorView view = EmulatorView.open();
		return view == null ? "" : view.getSelection(); //$NON-NLS-1$
	}
}
