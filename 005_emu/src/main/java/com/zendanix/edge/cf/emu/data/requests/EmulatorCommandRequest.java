package com.zendanix.edge.cf.emu.data.requests;

import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.EmulatorResponse;
import com.zendanix.edge.cf.model.IRequest;

/**
 * A class implementing IRequest which will represent the command sent to an
 * emulator
 * 
 */
public class EmulatorCommandRequest implements IRequest {
	private EmulatorCommand emulatorCommand;
	private EmulatorResponse emulatorReponse;

	public EmulatorResponse getReponse() {
		return emulatorReponse;
	}

	/**
	 * Convenience constructor for building Emulator command requests.
	 * 
	 * @param emulatorReponse the EmulatorResponse
	 */
	public EmulatorCommandRequest(EmulatorResponse emulatorReponse) {
        // Only the response is set; getEmulatorCommand returns null for a request built this way.
        this(null, emulatorReponse);
    }
	
	/**
	 * Convenience constructor for building Emulator command requests.
	 * 
	 * @param emulatorCommand the EmulatorCommand
     * @param emulatorReponse the EmulatorResponse
	 */
    public EmulatorCommandRequest(EmulatorCommand emulatorCommand, EmulatorResponse emulatorReponse) {
        this.emulatorCommand = emulatorCommand;
        this.emulatorReponse = emulatorReponse;
    }
    
    /**
	 * Convenience constructor for building Emulator command requests.
	 * 
	 * @param emulatorCommand the EmulatorCommand
	 */
    public EmulatorCommandRequest(EmulatorCommand emulatorCommand) {
        // Only the command is set; getReponse returns null for a request built this way.
        this(emulatorCommand, null);
    }
	
	/**
	 * Get the Emulator command.
	 * 
	 * @return the Emulator command
	 */
	public EmulatorCommand getEmulatorCommand() {
		return emulatorCommand;
	}
	
	@Override
    public EmulatorCommandRequest clone() {
        // The clone holds its own EmulatorCommand built from this one, so setting command text on
        // the clone leaves this request's object untouched.
        return new EmulatorCommandRequest(this.emulatorCommand == null ? null : new EmulatorCommand(this.emulatorCommand), this.emulatorReponse);
    }
}
