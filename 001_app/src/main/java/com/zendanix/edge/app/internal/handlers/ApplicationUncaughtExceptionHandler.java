/*
 * Logs, as a warning, any exception that escapes a thread whose handler is set to this class,
 * together with that thread's name.
 */
package com.zendanix.edge.app.internal.handlers;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

/**
 * Captures Uncaught Exceptions of all Threads
 */
public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The logger is fetched once, when the class is initialized, so the Activator default instance
     * must already exist by then.
     */
    private static ILoggerService logger = Activator.getDefault().getLoggerService();
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        logger.warning("Uncaught exception in thread " + thread.getName(), exception);

    }

}
