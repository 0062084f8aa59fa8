/*
 * Tells with a one-letter id, C or S, whether a hotel location code is a country or a state;
 * toString returns the Messages label, so the shown text and the stored code differ.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Whether a hotel search location code names a country or a state. toString returns the label.
 */
public enum CountryState implements IDomainType {

    COUNTRY("C", Messages.domain_hotel_countrystate_country),
    STATE("S", Messages.domain_hotel_countrystate_state);

    private String id;

    private String label;

    private CountryState(String id, String label) {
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
