package com.zendanix.edge.cf.emu.data.responses;

import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.EmulatorResponse;
import com.zendanix.edge.cf.model.IResponse;

/**
 * A class implementing IResponse which will represent the response received by
 * an emulator
 * 
 */
public class EmulatorCommandResponse implements IResponse {
	private EmulatorCommand emulatorCommand;
	private EmulatorResponse emulatorResponse;

	/**
	 * Can this response be sent to the host?
	 * 
	 * @return true if an emulator command is set
	 */
	public boolean canSendToHost() {
		// Only the command decides this; a set response alone does not make the response sendable.
		if (this.emulatorCommand != null) {
			return true;
		}
		return false;
	}

	/**
	 * Create a new emulator command response with an emulator command.
	 * 
	 * @param emulatorCommand
	 *            the emulator command
	 */
	public EmulatorCommandResponse(EmulatorCommand emulatorCommand) {
		this(emulatorCommand, null);
	}

	/**
	 * Convenience constructor for building Emulator response results.
	 * 
	 * @param emulatorReponse
	 *            the EmulatorResponse
	 */
	public EmulatorCommandResponse(EmulatorResponse emulatorReponse) {
		this(null, emulatorReponse);
	}

	/**
	 * Convenience constructor for building Emulator response results.
	 * 
	 * @param emulatorCommand
	 *            the EmulatorCommand
	 * @param emulatorReponse
	 *            the EmulatorResponse
	 */
	public EmulatorCommandResponse(EmulatorCommand emulatorCommand, EmulatorResponse emulatorReponse) {
		this.emulatorCommand = emulatorCommand;
		this.emulatorResponse = emulatorReponse;
	}

	/**
	 * Empty constructor for building Emulator response results.
	 */
	public EmulatorCommandResponse() {
		// Both parts stay null, so canSendToHost returns false.
		this(null, null);
	}

	/**
	 * Get the Emulator command.
	 * 
	 * @return the Emulator command
	 */
	public EmulatorCommand getEmulatorCommand() {
		return emulatorCommand;
	}

	/**
	 * Get the Emulator response.
	 * 
	 * @return the Emulator response
	 */
	public EmulatorResponse getEmulatorResponse() {
		return emulatorResponse;
	}

	@Override
	public EmulatorCommandResponse clone() {
        // Each non-null part is rebuilt with its copy constructor. A null part stays null rather
        // than being passed to that constructor, so clones of partly empty responses keep the same
        // shape.
        EmulatorCommand ec = this.emulatorCommand;
        if (ec != null) {
            ec = new EmulatorCommand(this.emulatorCommand);
        }
        
        EmulatorResponse er = this.emulatorResponse;
        if (er != null) {
            er = new EmulatorResponse(this.emulatorResponse);
        }
        
        return new EmulatorCommandResponse(ec, er);
	}
}
