/*
 * Two hotel rate code kinds, each with a one-letter id for getId and a Messages label that
 * toString returns; the constants differ only in these values.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Hotel rate code kinds. toString returns the label.
 */
public enum HotelRateCode implements IDomainType {

    CONTRACT("C", Messages.domain_hotel_ratecode_contract),
    NEGOTIATED("N", Messages.domain_hotel_ratecode_negotiated);

    private String id;

    private String label;

    private HotelRateCode(String id, String label) {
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
