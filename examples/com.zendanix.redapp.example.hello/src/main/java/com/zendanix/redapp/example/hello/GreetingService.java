/*
 * Answers a GreetingRequest with a GreetingResponse built from the name and the requesting app's
 * id, reported through ContextStatusAdvisor; any other request, or none, gets error EXAMPLE001.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.error.SimpleError;

/**
 * The service of the example red app, registered by its /redapp.xml: greets the one the request
 * names, on behalf of the red app that asked.
 */
public class GreetingService implements IService {

	@Override
	public void process(IServiceContext context) {
		ContextStatusAdvisor advisor = new ContextStatusAdvisor(context, getClass());
		if (context.getRequest() instanceof GreetingRequest request) {
			// Name "Ada" from requestor R gives "Hello, Ada! Answered by the example red app for
			// R".
			advisor.success(new GreetingResponse(
					"Hello, " + request.getName() + "! Answered by the example red app for " + context.getRequestorId())); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			advisor.error(new SimpleError("EXAMPLE001", "A greeting request is expected", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
