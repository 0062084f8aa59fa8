/*
 * Immutable response wrapping a single text value; clone builds a new instance that shares the
 * same string.
 */
package com.zendanix.edge.cf.emu.data.responses;

import com.zendanix.edge.cf.model.IResponse;

public class EmuHighlightResponse implements IResponse {

    private final String text;

    public EmuHighlightResponse(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
    
    @Override
    public EmuHighlightResponse clone() {
        return new EmuHighlightResponse(this.text);
    }

}
