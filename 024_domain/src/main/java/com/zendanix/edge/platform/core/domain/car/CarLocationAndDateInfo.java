/*
 * Carries the pickup and drop-off side of a car booking: a city, a location, a date and a separate
 * hour string for each end. Every field starts null from the no-argument constructor and changes
 * only through its setter, so callers must fill each one they need. CarSell holds one of these as
 * its location and date part.
 */
package com.zendanix.edge.platform.core.domain.car;

import java.util.Date;

public class CarLocationAndDateInfo {
    private String puCity;
    private String puLoc;
    private Date puDate;
    private String doCity;
    private String doLoc;
    private Date doDate;
    /**
     * The hours are plain strings kept apart from the Date fields, so nothing here keeps them in
     * step with the time of day inside puDate or doDate.
     */
    private String puHour;
    private String doHour;

    public CarLocationAndDateInfo() {
    }

    public void setPuCity(String puCity) {
        this.puCity = puCity;
    }

    public String getPuCity() {
        return puCity;
    }

    public void setPuLoc(String puLoc) {
        this.puLoc = puLoc;
    }

    public String getPuLoc() {
        return puLoc;
    }

    public void setPuDate(Date puDate) {
        this.puDate = puDate;
    }

    public Date getPuDate() {
        return puDate;
    }

    public void setDoCity(String doCity) {
        this.doCity = doCity;
    }

    public String getDoCity() {
        return doCity;
    }

    public void setDoLoc(String doLoc) {
        this.doLoc = doLoc;
    }

    public String getDoLoc() {
        return doLoc;
    }

    public void setDoDate(Date doDate) {
        this.doDate = doDate;
    }

    public Date getDoDate() {
        return doDate;
    }

    public void setPuHour(String puHour) {
        this.puHour = puHour;
    }

    public String getPuHour() {
        return puHour;
    }

    public void setDoHour(String doHour) {
        this.doHour = doHour;
    }

    public String getDoHour() {
        return doHour;
    }

}
