/*
 * Pairs each car rate plan with a one-letter id and a Messages label, and toString returns the
 * label.
 */
package com.zendanix.edge.platform.core.domain.car;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Car rate plans. toString returns the label.
 */
public enum RatePlan implements IDomainType {

    DAILY("D", Messages.domain_car_rateplan_daily),
    /**
     * WEEKEND uses E rather than its first letter, which WEEKLY holds, so every id stays unique.
     */
    WEEKEND("E", Messages.domain_car_rateplan_weekend),
    WEEKLY("W", Messages.domain_car_rateplan_weekly),
    MONTHLY("M", Messages.domain_car_rateplan_monthly);

    private String id;

    private String label;

    private RatePlan(String id, String label) {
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
