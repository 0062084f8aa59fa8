/*
 * Wraps the SDS service between two locking steps. The flow starts at lock, runs SDS once lock
 * succeeds, and ends in the unlock step whether SDS succeeds or errs.
 */
package com.zendanix.edge.cf.host.flow;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.AbstractCfFlow;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.model.ServiceStatus;

public class CfSdsFlow extends AbstractCfFlow {

    public CfSdsFlow() {
        this(new PublicServiceExecutorFactory());
    }

    public CfSdsFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
        super("com.zendanix.edge.cf.host.SDS");

        CfFlowExecutor lock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));
        CfFlowExecutor sds = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.service.SDS"));
        CfFlowExecutor unlock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));

        lock.setTransition(ServiceStatus.SUCCESS, sds);
        sds.setTransition(ServiceStatus.SUCCESS, unlock);
        sds.setTransition(ServiceStatus.ERROR, unlock);

        // The lock executor is the entry point; sds and unlock run only through the transitions
        // set above.
        setExecutor(lock);
    }
}
