package com.zendanix.edge.cf.core.executors;

/**
 * The PublicServiceExecutorFactory class implements factory of {@link PublicServiceExecutor}.
 *
 */
public class PublicServiceExecutorFactory {

    /**
     * Creates a new instance of {@link PublicServiceExecutor}.
     *
     *
     * @param serviceName name of a service to set for an {@link PublicServiceExecutor}.
     * @return a new instance of {@link PublicServiceExecutor}
     */
    public PublicServiceExecutor create(String serviceName) {
        // Each call returns a new executor bound to serviceName. Its action code stays null unless
        // set, and decide skips the main-service hooks for it.
        PublicServiceExecutor serviceExecutor = new PublicServiceExecutor();
        serviceExecutor.setServiceName(serviceName);
        return serviceExecutor;
    }
}
