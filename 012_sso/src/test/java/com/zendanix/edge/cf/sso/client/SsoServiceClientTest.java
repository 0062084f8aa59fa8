/*
 * Checks that the error reporter registered for the SSO client can be found under the context name
 * the client uses when it sends. A real reporter registry goes into a fake OSGi context and the
 * Activator is started with it. A proxied communication service then captures the service context
 * of the send.
 */
package com.zendanix.edge.cf.sso.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.core.registry.error.WorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.sso.data.SsoRequest;
import com.zendanix.edge.cf.sso.internal.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import org.junit.jupiter.api.Test;

class SsoServiceClientTest {

	@Test
	void theErrorReporterIsFoundUnderTheNameTheClientCalls() throws Exception {
		WorkflowServiceErrorReporterRegistry reporters = new WorkflowServiceErrorReporterRegistry();
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		osgi.services.put(IWorkflowServiceErrorReporterRegistry.class.getName(), reporters);
		new Activator().start(osgi.context);

		// A one-element array, so the lambda can store the captured name.
		String[] called = new String[1];
		new SsoServiceClient(OsgiTestSupport.proxy(ISRWCommunication.class, (name, args) -> {
			called[0] = ((ServiceContext) args[0]).getContextName();
			return null;
		})).send(new SsoRequest("SP"));

		// The captured name is the failure message, which shows the name that had no reporter.
		assertTrue(reporters.get(called[0]).isPresent(), called[0]);
	}
}
