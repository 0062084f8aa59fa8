/*
 * Enumerates rental car types, each with a code from getId and a label from Messages, and toString
 * returns the label. modifyCarValues returns a shorter array that copies every constant except the
 * last four, in declaration order.
 */
package com.zendanix.edge.platform.core.domain.car;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum CarType implements IDomainType {

    ECONOMY("EC", Messages.domain_car_type_economy),
    COMPACT("CC", Messages.domain_car_type_compact),
    INTERMEDIATE("IC", Messages.domain_car_type_intermediate),
    FULL_SIZE("FC", Messages.domain_car_type_fullsize),
    STANDARD("SC", Messages.domain_car_type_standard),
    PREMIUM("PC", Messages.domain_car_type_premium),
    LUXURY("LC", Messages.domain_car_type_luxury),
    CONVERTIBLE("ACNV", Messages.domain_car_type_convertible),
    FOUR_WHEEL_DRIVE("AFWD", Messages.domain_car_type_fourwheeldrive),
    WAGON("AWGN", Messages.domain_car_type_wagon),
    VAN("AVAN", Messages.domain_car_type_van);

    private String id;

    private String label;

    private CarType(String id, String label) {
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

    /**
     * Helper function which removes specific car type values.
     * 
     * @return Scaled down CarType array
     */
    public static CarType[] modifyCarValues() {
        // values() returns a fresh array on each call, so copying from it leaves the enum itself
        // unchanged.
        CarType[] carValues = CarType.values();

        // This removes last four items
        CarType[] displayValues = new CarType[carValues.length - 4];

        // With eleven constants this copies seven entries, ECONOMY through LUXURY, and leaves out
        // CONVERTIBLE, FOUR_WHEEL_DRIVE, WAGON and VAN. Adding or reordering constants changes
        // which ones drop out.
        for (int i = 0; i < carValues.length - 4; i++)
            displayValues[i] = carValues[i];

        return displayValues;
    }
}
