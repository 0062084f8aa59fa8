/*
 * Adds an action code to Event and offers two copies. clone keeps the code in a new
 * ParametrizedEvent, while cloneToPublic drops it and yields a plain Event.
 */
package com.zendanix.edge.cf.core.event;

import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.element.Event;

import lombok.Getter;
import lombok.Setter;

/**
 * The ParametrizedEvent class represents an {@link Event} extended with an
 * action code.
 */
public class ParametrizedEvent extends Event {
    @Getter
    @Setter
    private String actionCode;

    @Override
    public IEvent clone() {
        // The six base fields are read from the base clone rather than from this object, while the
        // action code is copied from this object directly.
        IEvent event = super.clone();

        ParametrizedEvent emulatorEvent = new ParametrizedEvent();
        emulatorEvent.setId(event.getId());
        emulatorEvent.setState(event.getState());
        emulatorEvent.setSource(event.getSource());
        emulatorEvent.setData(event.getData());
        emulatorEvent.setTime(event.getTime());
        emulatorEvent.setContext(event.getContext());
        emulatorEvent.setActionCode(actionCode);
        return emulatorEvent;
    }

    public Event cloneToPublic() {
        IEvent clonedSuperEvent = super.clone();

        // A plain Event is built here so that the copy leaves out the action code.
        Event clonedEvent = new Event();
        clonedEvent.setId(clonedSuperEvent.getId());
        clonedEvent.setState(clonedSuperEvent.getState());
        clonedEvent.setSource(clonedSuperEvent.getSource());
        clonedEvent.setData(clonedSuperEvent.getData());
        clonedEvent.setTime(clonedSuperEvent.getTime());
        clonedEvent.setContext(clonedSuperEvent.getContext());
        return clonedEvent;
    }
}
