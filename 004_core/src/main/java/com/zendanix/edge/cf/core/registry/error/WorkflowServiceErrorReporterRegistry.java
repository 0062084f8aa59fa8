/*
 * Stores one error reporter per workflow name in a ConcurrentHashMap.
 */
package com.zendanix.edge.cf.core.registry.error;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class WorkflowServiceErrorReporterRegistry implements IWorkflowServiceErrorReporterRegistry {
	Map<String, IWorkflowServiceErrorReporter> registry = new ConcurrentHashMap<>();
	
	@Override
	public void add(String workflowName, IWorkflowServiceErrorReporter reporter) {
		// A second add for the same name replaces the earlier reporter. ConcurrentHashMap rejects
		// null names and null reporters by throwing NullPointerException.
		registry.put(workflowName, reporter);
	}

	@Override
	public Optional<IWorkflowServiceErrorReporter> get(String workflowName) {
		// Returns an empty Optional when no reporter is registered for the name.
		return Optional.ofNullable(registry.get(workflowName)) ;
	}
}
