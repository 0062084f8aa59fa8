/*
 * Adapts a plain java.util.logging Handler, held as the target handler, to the IHandler interface:
 * writes are converted to LogRecords and published, destroy closes it, and init does nothing.
 */
package com.zendanix.edge.platform.core.logging.internal.targets.jdk;

import com.zendanix.edge.platform.core.logging.handlers.AbstractHandler;

import java.util.logging.Handler;

/**
 * Wraps a JDK Handler, so it implements the IHandler interface
 *
 */
public class JdkIHandlerWrapper extends AbstractHandler {
    public void destroy() {
        ((Handler) getTargetHandler()).close();
    }

    public void init() {
    }

    public void write(com.zendanix.edge.platform.core.logging.types.Record record) {
        ((Handler) getTargetHandler()).publish(JdkTarget.convertRecord(record));
    }
}
