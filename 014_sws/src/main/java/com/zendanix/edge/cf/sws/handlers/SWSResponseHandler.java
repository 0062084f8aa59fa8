package com.zendanix.edge.cf.sws.handlers;

import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.data.SWSResponse;

/**
 * Callback that gets each SWS request with its client response and decides for itself whether to
 * act.
 */
public interface SWSResponseHandler {
	/**
	 * Handles different kind of response types
	 * @param request SWS request
	 * @param response SWS response
	 */
	void handle(SWSRequest request, ClientResponse<SWSResponse> response);
}
