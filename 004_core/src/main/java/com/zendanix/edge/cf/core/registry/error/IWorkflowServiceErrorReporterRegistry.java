/*
 * Maps workflow names to error reporters. get returns an Optional, so callers do not need to check
 * for null.
 */
package com.zendanix.edge.cf.core.registry.error;

import java.util.Optional;

public interface IWorkflowServiceErrorReporterRegistry {
	void add(String workflowName, IWorkflowServiceErrorReporter reporter);
	Optional<IWorkflowServiceErrorReporter> get(String workflowName);
}
