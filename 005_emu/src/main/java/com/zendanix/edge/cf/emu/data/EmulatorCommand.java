/*
 * Mutable holder for emulator text plus three flags: whether it is a command, whether to show the
 * command, and whether to show its response. The one-argument constructor sets all three to true,
 * and the copy constructor duplicates all four fields. Because setters change the object in place,
 * every holder of a reference sees the change.
 */
package com.zendanix.edge.cf.emu.data;

public class EmulatorCommand {
	
	private String command;
	private boolean isCommand = true;
	private boolean showCommand = true;
	private boolean showResponse = true;
	
	public EmulatorCommand(String command) {
		this(command, true, true, true);
	}

	public EmulatorCommand(String command, boolean isCommand, boolean showCommand, boolean showResponse) {
		this.command = command;
		this.isCommand = isCommand;
		this.showCommand = showCommand;
		this.showResponse = showResponse;
	}

	/**
	 * The copy keeps the same command string reference; strings are immutable, so later setter
	 * calls on either object do not affect the other.
	 */
	public EmulatorCommand(EmulatorCommand emulatorCommand) {
		this.command = emulatorCommand.getCommand();
		this.isCommand = emulatorCommand.isCommand();
		this.showCommand = emulatorCommand.isShowCommand();
		this.showResponse = emulatorCommand.isShowResponse();
	}

	public String getCommand() {
		return command;
	}

	public boolean isCommand() {
		return isCommand;
	}

	public boolean isShowCommand() {
		return showCommand;
	}

	public boolean isShowResponse() {
		return showResponse;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setIsCommand(boolean isCommand) {
		this.isCommand = isCommand;
	}

	public void setShowCommand(boolean showCommand) {
		this.showCommand = showCommand;
	}

	public void setShowResponse(boolean showResponse) {
		this.showResponse = showResponse;
	}
}
