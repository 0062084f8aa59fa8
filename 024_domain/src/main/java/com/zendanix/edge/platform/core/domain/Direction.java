/*
 * Maps each compass point to a one-letter id and a Messages label; toString returns the label, so
 * code needing the constant name must call name().
 */
package com.zendanix.edge.platform.core.domain;

import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Compass directions of a location search. toString returns the label.
 */
public enum Direction implements IDomainType {

    NORTH("N", Messages.domain_direction_north),
    SOUTH("S", Messages.domain_direction_south),
    EAST("E", Messages.domain_direction_east),
    WEST("W", Messages.domain_direction_west);

    /**
     * The one-letter code that getId returns, kept apart from the translated label.
     */
    private String id;

    private String label;

    private Direction(String id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
