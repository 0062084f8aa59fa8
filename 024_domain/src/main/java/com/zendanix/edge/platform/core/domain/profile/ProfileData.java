/*
 * Plain mutable holder of an agency's city and state as two strings, both null until their setters
 * run; no checks or conversion are applied.
 */
package com.zendanix.edge.platform.core.domain.profile;

/**
 * Profile data of an agency (pseudo city), read from the profile web service as XML whose element
 * names are the field names.
 */
public class ProfileData {

    private String city;

    private String state;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
