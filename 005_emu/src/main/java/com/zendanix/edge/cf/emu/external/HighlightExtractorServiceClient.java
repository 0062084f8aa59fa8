/*
 * Binds the generic service client base to the EXTRACT_HIGHLIGHT_FROM_EMU descriptor, pairing
 * highlight requests with highlight responses.
 */
package com.zendanix.edge.cf.emu.external;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.requests.EmuHighlightRequest;
import com.zendanix.edge.cf.emu.data.responses.EmuHighlightResponse;
import com.zendanix.edge.cf.model.IServiceDescriptor;

public class HighlightExtractorServiceClient extends AbstractServiceClient<EmuHighlightRequest, EmuHighlightResponse> {

    public HighlightExtractorServiceClient(ISRWCommunication communication) {
        super(communication);
    }

    /**
     * HighlightProxy answers only contexts whose name equals this descriptor's name, returning the
     * decoded emulator highlight.
     */
    @Override
    protected IServiceDescriptor getServiceDescriptor() {
        return EmulatorService.EXTRACT_HIGHLIGHT_FROM_EMU;
    }

}
