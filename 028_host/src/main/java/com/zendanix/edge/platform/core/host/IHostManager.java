package com.zendanix.edge.platform.core.host;

/**
 * Callback interface that can be passed to the <code>sendReceive</code>
 * methods of <code>ISharedSession</code>. The <code>handleRequest</code>
 * method is called with the Host request and the <code>handleResponse</code>
 * method is called with the Host response.
 * 
 */
public interface IHostManager {

    /**
     * Handles a request sent to the Host.
     * @param request a request sent to the Host.
     */
	void handleRequest(String request);

    /**
     * Handles a response received from the Host.
     * @param response a response sent from the Host.
     */
	void handleResponse(String response);
}
