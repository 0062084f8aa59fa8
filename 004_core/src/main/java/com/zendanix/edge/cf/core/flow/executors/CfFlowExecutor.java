package com.zendanix.edge.cf.core.flow.executors;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutor;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Flow role execution decorator which allows for a transition between steps.
 */
public class CfFlowExecutor {
    private PublicServiceExecutor serviceExecutor;
    private Map<ServiceStatus, CfFlowExecutor> transitions = new HashMap<>();

    /**
     * Create decorator with a service which should be decorated.
     * @param serviceExecutor decorated service
     */
    public CfFlowExecutor(PublicServiceExecutor serviceExecutor) {
        this.serviceExecutor = serviceExecutor;
    }

    /**
     * Set transition step for given status.
     * @param status status to connect
     * @param chainExecutor flow role chain executor.
     * @return current instance
     */
    public CfFlowExecutor setTransition(ServiceStatus status, CfFlowExecutor chainExecutor) {
        // Only one transition is kept per status, so setting the same status again replaces the
        // earlier target.
        transitions.put(status, chainExecutor);
        return this;
    }

    /**
     * Parse context, decide what to do and perform transition if required.
     * @param context context to parse
     * @return set status
     * @throws Exception in case of parsing errors
     */
    public ServiceStatus execute(IServiceContext context) throws Exception {
        // The decorated service picks the status. If a transition is registered for it, that step
        // runs on the same context and its result replaces this status, so chains recurse to the
        // last step.
        ServiceStatus status = serviceExecutor.decide(context);
        if (transitions.containsKey(status)) {
            status = transitions.get(status).execute(context);
        }
        context.setStatus(status);
        return status;
    }
}
