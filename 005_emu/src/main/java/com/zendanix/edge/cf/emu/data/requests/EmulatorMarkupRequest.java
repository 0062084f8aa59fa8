package com.zendanix.edge.cf.emu.data.requests;

import com.zendanix.edge.cf.model.IRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request data for emulator markup.
 *
 */
public class EmulatorMarkupRequest implements IRequest {
    private String emulatorCommand;
    private String emulatorResponse;
    private Map<String, Object> responseParameters;
    
    /**
     * Convenience constructor.
     * 
     * @param emulatorResponse the emulator response
     * @param responseParameters the response parameters
     */
    public EmulatorMarkupRequest(String emulatorResponse, Map<String, Object> responseParameters) {
        // Leaves the command null; getCommand in the event generator then yields null for this
        // request.
        this(null, emulatorResponse, responseParameters);
    }

    /**
     * Constructor.
     * 
     * @param emulatorCommand the emulator command
     * @param emulatorResponse the emulator response
     * @param responseParameters the response parameters
     */
    public EmulatorMarkupRequest(String emulatorCommand,
                                 String emulatorResponse,
                                 Map<String, Object> responseParameters) {
        this.emulatorCommand = emulatorCommand;
        this.emulatorResponse = emulatorResponse;
        this.responseParameters = responseParameters;
    }

    /**
     * Gets a <strong>copy</strong> of this request object.
     */
    @Override
    public EmulatorMarkupRequest clone() {
        
        // Clone the response parameters.
        // NOTE: this is only a shallow copy of the map.
        Map<String, Object> clonedResponseParameters = new HashMap<String, Object>();
        // The clone gets its own HashMap, so adding or removing keys on one request's map does not
        // change the other's. Values are still shared.
        clonedResponseParameters.putAll(this.responseParameters);
        // The command and response strings are immutable, so sharing them is enough.
        return new EmulatorMarkupRequest(this.emulatorCommand, this.emulatorResponse, clonedResponseParameters);
    }

    /**
     * Get emulator command.
     * 
     * @return emulator command
     */
    public String getEmulatorCommand() {
        return emulatorCommand;
    }

    /**
     * Setting the command here changes the text seen by anything that later reads it from this
     * request, including event generation.
     */
    public void setEmulatorCommand(String emulatorCommand) {
        this.emulatorCommand = emulatorCommand;
    }

    /**
     * Get emulator response.
     * 
     * @return emulator response
     */
    public String getEmulatorResponse() {
        return emulatorResponse;
    }

    /**
     * Get response parameters.
     * 
     * @return response parameters
     */
    public Map<String, Object> getResponseParameters() {
        // Returns the stored map itself, not a copy, so changes made through it are seen by this
        // request.
        return responseParameters;
    }
}
