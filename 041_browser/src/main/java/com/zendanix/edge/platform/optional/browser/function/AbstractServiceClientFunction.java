/*
 * Base for functions that a page in an SWT Browser can call. function builds the request from the
 * page's arguments through createRequest. It sends the request with the client that getClient
 * returns for the plug-in's communication service, then hands back the whole client response
 * serialized as JSON. Subclasses supply only the function name, the client and the mapping from
 * arguments to request.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.platform.core.serialization.ISerializationService;
import com.zendanix.edge.platform.core.serialization.SerializationType;
import com.zendanix.edge.platform.optional.browser.internal.Activator;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * JS function that sends a request through a service client of the communication framework. The
 * page gets the client's response serialized to JSON; an exception thrown while the request is
 * built reaches the page as a script error.
 *
 * @param <RQ> request type
 * @param <RS> response type
 */
public abstract class AbstractServiceClientFunction<RQ extends IRequest, RS extends IResponse> extends BrowserFunction {

	/**
	 * Kept for subclasses through getWorkbenchPart; the base class never reads it.
	 */
	private final WorkbenchPart workbenchPart;

	public AbstractServiceClientFunction(String name, Browser browser, WorkbenchPart workbenchPart) {
		// BrowserFunction takes the browser first and the name second, the reverse order of this
		// constructor's parameters.
		super(browser, name);
		this.workbenchPart = workbenchPart;
	}

	/**
	 * @param communication the communication service of the framework
	 * @return the client the request is sent with
	 */
	protected abstract AbstractServiceClient<RQ, RS> getClient(ISRWCommunication communication);

	/**
	 * @param args the arguments the page passed
	 * @return the request to send
	 */
	protected abstract RQ createRequest(Object[] args);

	@Override
	public Object function(Object[] arguments) {
		// Runs first, so an argument error thrown here stops the call before any client is made or
		// any request is sent.
		RQ request = createRequest(arguments);
		// getClient is called anew on every call. send returns the ClientResponse wrapper, and it
		// is this wrapper, not only the response inside it, that gets serialized.
		ClientResponse<RS> response = getClient(Activator.getDefault().getCommunicationService()).send(request);
		ISerializationService serialization = (ISerializationService) Activator.getDefault()
				.getServiceReference(ISerializationService.class);
		// The string returned here is the value the script receives.
		return serialization.serialize(response, SerializationType.JSON);
	}

	protected WorkbenchPart getWorkbenchPart() {
		return workbenchPart;
	}

	/**
	 * Thrown when the page passed arguments the function cannot use.
	 */
	public static class FunctionException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public FunctionException(String message) {
			super(message);
		}
	}
}
