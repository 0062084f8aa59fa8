/*
 * Reacts to successful context-change responses by joining the text of every "Text" element in the
 * response document and pushing that text to the work area update service. The service is looked
 * up lazily on first use and cached in a field, and the protected setter lets it be replaced. If
 * no service can be found, the response is ignored.
 */
package com.zendanix.edge.cf.sws.handlers.impl;

import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.sws.Activator;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.data.SWSResponse;
import com.zendanix.edge.cf.sws.handlers.SWSResponseHandler;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaService;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaUpdateService;

import java.util.StringJoiner;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SWSContextChangeHandler implements SWSResponseHandler {

	private IWorkAreaUpdateService workAreaUpdateService;

	/**
	 * Compared case-sensitively with the request's action code.
	 */
	static final String CONTEX_CHANGE_ACTION = "ContextChangeLLSRQ";

	@Override
	public void handle(SWSRequest request, ClientResponse<SWSResponse> clientResponse) {
		if (shouldHandle(request, clientResponse)) {
			// Update work area
			String textResponse = getTextResponse(clientResponse.getPayload());
			getWorkAreaUpdateService().update(textResponse);
		}
	}

	private boolean shouldHandle(SWSRequest request, ClientResponse<SWSResponse> clientResponse) {
		if (CONTEX_CHANGE_ACTION.equals(request.getAction())
				&& clientResponse.isSuccess()
				&& getWorkAreaUpdateService() != null) {
			return true;
		}
		return false;
	}

	private String getTextResponse(SWSResponse swsResponse) {
		// The delimiter is empty and separators are added explicitly, so every text ends with a
		// line separator: "A" and "B" give "A\nB\n" on Unix, and a null document gives "".
		StringJoiner sj = new StringJoiner("");
		Document doc = swsResponse.getResponse();
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName("Text");
			for (int i = 0; i < nodes.getLength(); i++) {
				sj.add(nodes.item(i).getTextContent()).add(System.lineSeparator());
			}
		}

		return sj.toString();
	}

	protected IWorkAreaUpdateService getWorkAreaUpdateService() {
		if (workAreaUpdateService == null) {
			// The service is fetched as IWorkAreaService and cast to IWorkAreaUpdateService, so
			// the registered object must implement both; the lookup repeats on every call while
			// the result is null.
			IWorkAreaService serviceReference = (IWorkAreaService)
					Activator.getInstance().getServiceReference(IWorkAreaService.class);
			setWorkAreaUpdateService((IWorkAreaUpdateService) serviceReference);
		}
		return workAreaUpdateService;
	}

	protected void setWorkAreaUpdateService(IWorkAreaUpdateService workAreaUpdateService) {
		this.workAreaUpdateService = workAreaUpdateService;
	}
}
