/*
 * Answers highlight-extraction requests by reading the current highlight from the inherited
 * HighlightAccess, decoding it with an emulator character converter and reporting it as success
 * through ContextStatusAdvisor.
 */
package com.zendanix.edge.cf.emu.proxy;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.EmulatorCharactersConverter;
import com.zendanix.edge.cf.common.utilities.ICharacterConverter;
import com.zendanix.edge.cf.emu.data.requests.EmuHighlightRequest;
import com.zendanix.edge.cf.emu.data.responses.EmuHighlightResponse;
import com.zendanix.edge.cf.emu.external.EmulatorService;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;

public class HighlightProxy extends HighlightAccessService implements IService {

    /**
     * Held in a static final field, so a single converter is shared by every instance.
     */
    private static final ICharacterConverter EMULATOR_CONVERTER = new EmulatorCharactersConverter();

    @Override
    public void process(IServiceContext context) {
        ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context, HighlightProxy.class);

        // get request
        IRequest request = context.getRequest();
        // Both the request type and the context name must match; otherwise this method sets no
        // status, error or response.
        if (request instanceof EmuHighlightRequest
                && context.getContextName().equals(EmulatorService.EXTRACT_HIGHLIGHT_FROM_EMU.getName())) {
            // populate output
            ctxAdvisor.success(new EmuHighlightResponse(EMULATOR_CONVERTER.decode(highlightAccess.getHighlight())));
        }
    }
}
