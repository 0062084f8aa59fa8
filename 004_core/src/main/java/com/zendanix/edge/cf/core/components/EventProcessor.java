package com.zendanix.edge.cf.core.components;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.event.ParametrizedEvent;
import com.zendanix.edge.cf.core.registry.EventRegistry;
import com.zendanix.edge.cf.core.registry.ListenerHolder;
import com.zendanix.edge.cf.core.registry.RegistryElement;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IEventListener;
import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.List;

/**
 * Component responsible for published events processing.
 * Finds event listeners based on event and following criteria:
 * - Event ID;
 * - State;
 * - Action code;
 * and propagates event to them.
 *
 */
public class EventProcessor {

    /**
     * Read once when the class loads, so the Activator must already be running.
     */
    private static EventRegistry eventRegistry = Activator.getDefault().getEventRegistry();

    private static final ILoggerService LOGGER = Activator.getDefault().getServiceReference(ILoggerService.class);

    /**
     * Process the specified event by registry.
     *
     * @param event An incoming event.
     */
    public void processEvent(IEvent event) {
        processEvent(event, null);
    }

    /**
     * Events that are not Event instances are allowed for every RedApp.
     */
    private static boolean isTargetAllowed(Event evt, String redAppId) {
        if (evt != null) {
            if (!evt.isTargetAllowed(redAppId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Process the specified event by registry.
     *
     * @param event  An incoming event.
     * @param origin The plugin ID of the event origin.
     */
    public void processEvent(IEvent event, String origin) {

        // Only a ParametrizedEvent has an action code; other events are looked up with null.
        String actionCode = formatActionCode(event);
        List<RegistryElement<ListenerHolder>> listeners =
            eventRegistry.get(event.getId(), event.getState(), actionCode);

        if (listeners != null) {
            if (event instanceof ParametrizedEvent) {
                // Converted once, before dispatch, so listeners receive the public form.
                event = ((ParametrizedEvent) event).cloneToPublic();
            }
            for (RegistryElement<ListenerHolder> regElement : listeners) {
                // Listeners whose ignore list holds the origin are skipped, e.g. the publisher's
                // own listeners. The single-argument overload passes a null origin.
                if (!regElement.getElement().getIgnoreList().contains(origin)) {
                    processEventInternal(event, regElement);
                }
            }
        }
    }

    private void processEventInternal(IEvent event, RegistryElement<ListenerHolder> regElement) {
        Event evt = event instanceof Event ? (Event) event : null;
        ListenerHolder holder = regElement.getElement();
        if (regElement.getContext() != null && holder != null && isTargetAllowed(evt, holder.getRedAppId())) {
            String eventID = event.getId();
            String pluginID = regElement.getContext().getPluginId();
            LOGGER.fine(Messages.bind(Messages.publishing_event,
                new Object[]{eventID, pluginID}));

            IEventListener listener = holder.getEventListener();
            if (listener != null) {
                //Processing executed in a separate thread.
                EventProcessorTask ept = new EventProcessorTask(listener, event.clone());

                Thread t = new Thread(ept);
                /*
                 * Mark the thread as a daemon so that the JVM
                 * exits if only this thread is still running.
                 */
                t.setDaemon(true);
                t.start();
            }
        }
    }

    private String formatActionCode(IEvent event) {
        String actionCode = null;
        if (event instanceof ParametrizedEvent) {
            ParametrizedEvent emulatorEvent = (ParametrizedEvent) event;
            actionCode = emulatorEvent.getActionCode();
        }
        return actionCode;
    }

}
