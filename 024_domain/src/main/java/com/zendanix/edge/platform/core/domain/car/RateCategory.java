/*
 * Pairs each car rate category with the first letter of its name as id and a Messages label;
 * toString returns the label, so lists show text while getId yields the single-letter code.
 */
package com.zendanix.edge.platform.core.domain.car;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Car rate categories. toString returns the label.
 */
public enum RateCategory implements IDomainType {

    CORPORATE("C", Messages.domain_car_ratecategory_corporate),
    GOVERNMENT("G", Messages.domain_car_ratecategory_government),
    INCLUSIVE("I", Messages.domain_car_ratecategory_inclusive),
    PROMOTIONAL("P", Messages.domain_car_ratecategory_promotional),
    STANDARD("S", Messages.domain_car_ratecategory_standard);

    /**
     * Ids are unique across the five constants, so an id picks out exactly one category.
     */
    private String id;

    private String label;

    private RateCategory(String id, String label) {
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
