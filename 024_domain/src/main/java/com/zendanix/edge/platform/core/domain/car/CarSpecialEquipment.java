/*
 * Lists the special equipment options for a car rental, each pairing a short code returned by
 * getId with a display label taken from Messages. toString returns the label, so printing a
 * constant or showing it in a list gives the label, not the code or the constant name.
 */
package com.zendanix.edge.platform.core.domain.car;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum CarSpecialEquipment implements IDomainType {

    CHILD_SEAT_INFANT("CSI", Messages.domain_car_specialequipment_childseatinfant),
    CHILD_SEAT_TODDLER("CST", Messages.domain_car_specialequipment_childseattoddler),
    HAND_CONTROL_LEFT("HCL", Messages.domain_car_specialequipment_handcontrolleft),
    HAND_CONTROL_RIGHT("HCR", Messages.domain_car_specialequipment_handcontrolright),
    LUGGAGE_RACK("LUG", Messages.domain_car_specialequipment_luggagerack),
    NAVIGATION_SYSTEM("NAV", Messages.domain_car_specialequipment_navigationsystem),
    NON_SMOKING_VEHICLE("NSK", Messages.domain_car_specialequipment_nonsmokingvehicle),
    SKI_RACK("SKI", Messages.domain_car_specialequipment_skirack);

    private String id;

    private String label;

    /**
     * The labels are read from Messages when the enum class initializes, so each constant keeps
     * the text that was in effect at that moment.
     */
    private CarSpecialEquipment(String id, String label) {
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
