/*
 * Extends ProfileData with two string fields and one boolean flag, each exposed through a plain
 * getter and setter pair that stores values as given without validation.
 */
package com.zendanix.edge.platform.core.domain.profile;

public class ExtProfileData extends ProfileData {

    private String arcIata;

    /**
     * Primitive, so it reads false until its setter is called.
     */
    private boolean agencyAdmin;

    private String scCode;

    // Getters & Setters

    public String getArcIata() {
        return arcIata;
    }

    public void setArcIata(String arcIata) {
        this.arcIata = arcIata;
    }

    public boolean isAgencyAdmin() {
        return agencyAdmin;
    }

    public void setAgencyAdmin(boolean agencyAdmin) {
        this.agencyAdmin = agencyAdmin;
    }

    public String getScCode() {
        return scCode;
    }

    public void setScCode(String scCode) {
        this.scCode = scCode;
    }
}
