/*
 * Implementations supply an error text and a service class. addGeneralError uses both to record an
 * error on a service context.
 */
package com.zendanix.edge.cf.core.registry.error;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.model.IServiceContext;

public interface IWorkflowServiceErrorReporter {
	String getError();

	Class<?> getServiceClass();

	/**
	 * Builds a new advisor on each call and passes msg as the only message parameter.
	 */
	default void addGeneralError(IServiceContext ctx, String msg) {
		ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(ctx, getServiceClass());
		ctxAdvisor.error(getError(), new String[] {msg});
	}
}
