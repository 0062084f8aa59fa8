package com.zendanix.edge.cf.core.components;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IEventListener;
import com.zendanix.edge.platform.core.logging.ILoggerService;

/**
 * The task for parallel execution of published event processing.
 *
 */
class EventProcessorTask implements Runnable {

    private IEventListener listener;
    private IEvent event;

    private static final ILoggerService LOGGER = Activator.getDefault().getServiceReference(ILoggerService.class);

    /**
     * Creates a new instance of processor task.
     *
     * @param listener A given event listener.
     * @param event    A given event for processing.
     */
    EventProcessorTask(IEventListener listener, IEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        // A listener's exception is logged with the event ID, state and listener class and not
        // rethrown, so one failing listener does not affect others.
        try {
            listener.handleEvent(event);
        } catch (Exception e) {
            String message = Messages.event_handling_error;
            LOGGER.warning(Messages.bind(message,
                new Object[]{event.getId(), event.getState(), listener.getClass().getName()}), e);
        }
    }

}
