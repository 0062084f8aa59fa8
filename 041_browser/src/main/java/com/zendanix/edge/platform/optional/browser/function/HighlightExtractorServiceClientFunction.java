/*
 * Sends an EmuHighlightRequest with no data through a HighlightExtractorServiceClient; the page
 * gets back the client response as JSON.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.requests.EmuHighlightRequest;
import com.zendanix.edge.cf.emu.data.responses.EmuHighlightResponse;
import com.zendanix.edge.cf.emu.external.HighlightExtractorServiceClient;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "getHighlightFromEmu": () returns the text highlighted in the emulator.
 */
public class HighlightExtractorServiceClientFunction
		extends AbstractServiceClientFunction<EmuHighlightRequest, EmuHighlightResponse> {

	public HighlightExtractorServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("getHighlightFromEmu", browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<EmuHighlightRequest, EmuHighlightResponse> getClient(
			ISRWCommunication communication) {
		return new HighlightExtractorServiceClient(communication);
	}

	@Override
	protected EmuHighlightRequest createRequest(Object[] args) {
		// Any arguments the page passes are ignored, since the request is built the same way on
		// every call.
		return new EmuHighlightRequest();
	}
}
