/*
 * Wires the plain host communication flow from a locking step, the host communication service, and
 * a second locking executor that does the release.
 */
package com.zendanix.edge.cf.host.flow;

import com.zendanix.edge.cf.core.executors.PublicServiceExecutorFactory;
import com.zendanix.edge.cf.core.flow.AbstractCfFlow;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.model.ServiceStatus;

public class CfHostFlow extends AbstractCfFlow {

    public CfHostFlow() {
        this(new PublicServiceExecutorFactory());
    }

    public CfHostFlow(PublicServiceExecutorFactory serviceExecutorFactory) {
        super("com.zendanix.edge.cf.host.Communication");

        CfFlowExecutor lock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));
        CfFlowExecutor host = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.service.Communication"));
        // This executor is separate from lock, though both are created from the same locking
        // service name.
        CfFlowExecutor unlock = new CfFlowExecutor(serviceExecutorFactory.create("com.zendanix.edge.cf.host.Locking"));

        lock.setTransition(ServiceStatus.SUCCESS, host);
        host.setTransition(ServiceStatus.SUCCESS, unlock);
        // A host error routes to unlock just as success does, so a held lock is still released;
        // the lock step gets only a success transition.
        host.setTransition(ServiceStatus.ERROR, unlock);

        setExecutor(lock);
    }
}
