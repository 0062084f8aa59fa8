/*
 * Declares message scheduling and access to an ExecutorService.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services;

import java.util.concurrent.ExecutorService;

public interface IBAQueryService {

    void scheduleMessage();

    ExecutorService getExecutorService();
}
