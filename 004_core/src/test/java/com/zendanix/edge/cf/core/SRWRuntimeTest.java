/*
 * Checks SRWRuntime.process with two stub registries: a flow registry that hands out a recording
 * flow for any name, and an error-reporter registry with no reporters. The test asserts the order
 * in which the flows are looked up and run, and the status and errors left on the context when the
 * service flow fails.
 */
package com.zendanix.edge.cf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zendanix.edge.cf.core.flow.ICfFlowExecutable;
import com.zendanix.edge.cf.core.registry.ICfFlowRegistry;
import com.zendanix.edge.cf.core.registry.error.IS02ErrorStateService;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporter;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The runtime's processing of a service context: the pre flow, the service flow and the post flow.
 */
class SRWRuntimeTest {

	private static final String SERVICE = "some.Service";

	/** A service flow that throws leaves an error on the context; the post flow still runs. */
	@Test
	void aThrowingServiceFlowReportsAnErrorAndThePostFlowStillRuns() {
		List<String> ran = new ArrayList<>();
		// Every name gets a flow that appends the name to ran; the flow throws for the service's
		// own name and otherwise returns the context's status unchanged, and register does
		// nothing.
		ICfFlowRegistry flows = new ICfFlowRegistry() {
			@Override
			public void register(String flowName, ICfFlowExecutable flow) {
			}

			@Override
			public ICfFlowExecutable get(String flowName) {
				return context -> {
					ran.add(flowName);
					if (SERVICE.equals(flowName)) {
						throw new IllegalStateException("service failed"); //$NON-NLS-1$
					}
					return context.getStatus();
				};
			}
		};
		IWorkflowServiceErrorReporterRegistry reporters = new IWorkflowServiceErrorReporterRegistry() {
			@Override
			public void add(String workflowName, IWorkflowServiceErrorReporter reporter) {
			}

			@Override
			public Optional<IWorkflowServiceErrorReporter> get(String workflowName) {
				// No reporter is found for any workflow, so the error on the context does not come
				// from a workflow reporter.
				return Optional.empty();
			}
		};
		SRWRuntime runtime = new SRWRuntime(() -> {
		}, flows, OsgiTestSupport.noop(ILoggerService.class), reporters, OsgiTestSupport.noop(IS02ErrorStateService.class));

		ServiceContext context = new ServiceContext();
		// The context name is the flow name the runtime looks up for the service flow, which runs
		// between "pre_flow" and "post_flow".
		context.setContextName(SERVICE);
		context.setStatus(ServiceStatus.CREATED);
		runtime.process(context);

		assertEquals(List.of("pre_flow", SERVICE, "post_flow"), ran); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(ServiceStatus.ERROR, context.getStatus());
		assertFalse(context.getErrors().isEmpty(), "no error on the context"); //$NON-NLS-1$
	}
}
