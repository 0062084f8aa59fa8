/*
 * Bridges a platform IHandler into java.util.logging: the IHandler is initialized when the bridge
 * is built, receives each published LogRecord after JdkTarget converts it to a platform Record,
 * and is destroyed when the JDK handler is closed.
 */
package com.zendanix.edge.platform.core.logging.internal.targets.jdk;

import com.zendanix.edge.platform.core.logging.IHandler;
import com.zendanix.edge.platform.core.logging.internal.Activator;
import com.zendanix.edge.platform.core.logging.types.Event;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * JDK Handler
 *
 */
public class JdkHandler extends Handler {
    private IHandler handler;

    public JdkHandler(IHandler handler) {
        handler.init();
        setHandler(handler);
    }

    public void flush() {}

    public void publish(LogRecord record) {
        Event event = Event.LOCAL_LOG;
        if(Activator.getDefault() != null) {
            event = Activator.getDefault().getLoggerService().getEventType();
        }
        // A record is written if it passes the JDK level and filter check, or whenever the logger
        // service reports an event type other than LOCAL_LOG; without an Activator only the check
        // decides.
        if(isLoggable(record) || event != Event.LOCAL_LOG) {
            getHandler().write(JdkTarget.convertLogRecord(record));
        }
    }

    public void close() {
        getHandler().destroy();
    }

	public IHandler getHandler() {
		return handler;
	}

	public void setHandler(IHandler handler) {
		this.handler = handler;
	}
}
