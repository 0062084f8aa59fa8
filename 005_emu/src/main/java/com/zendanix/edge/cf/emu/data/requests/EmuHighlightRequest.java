/*
 * Stateless request carrying no data, whose clone simply returns a fresh instance.
 */
package com.zendanix.edge.cf.emu.data.requests;

import com.zendanix.edge.cf.model.IRequest;

public class EmuHighlightRequest implements IRequest {

    @Override
    public EmuHighlightRequest clone() {
        return new EmuHighlightRequest();
    }
    
}
