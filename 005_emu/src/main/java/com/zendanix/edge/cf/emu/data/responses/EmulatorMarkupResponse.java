package com.zendanix.edge.cf.emu.data.responses;

import com.zendanix.edge.cf.model.IResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Response data for emulator markup.
 *
 */
public class EmulatorMarkupResponse implements IResponse {

    private Map<String, String> markupInstructions;
    
    /**
     * Constructor.
     * 
     * @param markupInstructions
     *            response markup instructions
     */
    public EmulatorMarkupResponse(Map<String, String> markupInstructions) {
        // A null argument becomes an empty map, so getMarkupInstructions never returns null.
        if (null == markupInstructions) {
            this.markupInstructions = new HashMap<String, String>();
        } else {
            // A non-null map is kept as is, so the caller's later changes to it show up here.
            this.markupInstructions = markupInstructions;
        }
    }

    /**
     * Get markup instructions.
     * 
     * @return markup instructions
     */
    public Map<String, String> getMarkupInstructions() {
        return markupInstructions;
    }

    /**
     * Gets a <strong>copy</strong> of this response object.
     */
    @Override
    public EmulatorMarkupResponse clone() {
        
        // Clone the markup instructions.
        // NOTE: this is only a shallow copy of the map.
        Map<String, String> clonedMarkupInstructions = new HashMap<String, String>();
        clonedMarkupInstructions.putAll(this.markupInstructions);
        
        // The copy is non-null, so the constructor keeps it instead of making a new empty map.
        return new EmulatorMarkupResponse(clonedMarkupInstructions);
    }
}
