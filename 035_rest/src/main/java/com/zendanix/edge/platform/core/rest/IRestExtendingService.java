package com.zendanix.edge.platform.core.rest;

import java.io.IOException;

/**
 * The interface to the rest extensions
 */
public interface IRestExtendingService
{
	
	/**
	 * make an Edge rest service call
	 * @param request the request to send
	 * @return the response object if any
	 * @throws InterruptedException 
	 * @throws IOException if an io exception occurs
	 */
	RestServiceResponse call(final RestServiceRequest request) throws IOException, InterruptedException;

}
