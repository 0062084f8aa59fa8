/*
 * Builds a three-step flow named for aggregated-response host communication. It takes a lock,
 * calls the aggregated-response host service, then releases the lock through the locking service
 * again.
 */
package com.zendanix.edge.cf.host.flow;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.AbstractCfFlow;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.model.ServiceStatus;

public class CfAggregatedResponseHostFlow extends AbstractCfFlow {

    public CfAggregatedResponseHostFlow() {
        this(new PublicServiceExecutorFactory());
    }

    public CfAggregatedResponseHostFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
        super("com.zendanix.edge.cf.host.AggregatedResponseCommunication");

        CfFlowExecutor lock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));
        CfFlowExecutor host = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.service.AggregatedResponseCommunication"));
        CfFlowExecutor unlock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));

        lock.setTransition(ServiceStatus.SUCCESS, host);
        host.setTransition(ServiceStatus.SUCCESS, unlock);
        // Success and error of the host call both lead to unlock, so the lock is released either
        // way; only the lock step's success reaches the host step.
        host.setTransition(ServiceStatus.ERROR, unlock);

        setExecutor(lock);
    }
}
