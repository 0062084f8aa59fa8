package com.zendanix.edge.cf.emu.data.requests;

import com.zendanix.edge.cf.model.IRequest;

/**
 * Request data for the session service.
 * 
 */
public class EmulatorSessionRequest implements IRequest {

    @Override
    public EmulatorSessionRequest clone() {
        // The request holds no state, so a fresh instance is a full copy.
        return new EmulatorSessionRequest();
    }
}
