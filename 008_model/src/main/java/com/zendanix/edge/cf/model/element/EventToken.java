package com.zendanix.edge.cf.model.element;

/**
 * Token carried by an {@link AddressedEvent}; an event built without one carries null.
 */
public class EventToken {
}
